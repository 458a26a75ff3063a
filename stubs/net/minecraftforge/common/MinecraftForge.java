// Stand-in for Forge 1.20.1's net.minecraftforge.common.MinecraftForge (a stand-in, not Forge's code).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's event bus (ticks and the like), as opposed to each mod's own bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
