// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup (a stand-in, not the game's code).
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The registries a codec may look entries up in. */
    interface Provider {
    }
}
