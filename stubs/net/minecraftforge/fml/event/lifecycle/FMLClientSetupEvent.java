// Stand-in for Forge 1.20.1's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (a stand-in, not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
