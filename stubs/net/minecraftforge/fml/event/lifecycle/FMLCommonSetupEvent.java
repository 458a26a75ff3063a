// Stand-in for Forge 1.20.1's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (a stand-in, not Forge's code).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
