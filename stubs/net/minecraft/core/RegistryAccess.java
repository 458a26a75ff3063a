// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess (a stand-in, not the game's code).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
