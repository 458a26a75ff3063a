// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.Event (a stand-in, not Forge's code).
package net.minecraftforge.eventbus.api;

public class Event {
}
