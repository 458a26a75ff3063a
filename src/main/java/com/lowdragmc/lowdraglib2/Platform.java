package com.lowdragmc.lowdraglib2;

import com.mojang.serialization.DynamicOps;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * What the mod needs from the loader and the running game.
 */
public final class Platform {
    private Platform() {}

    /** The ops wrapped to resolve registry entries from {@code registries}. */
    public static <T> DynamicOps<T> registryOps(DynamicOps<T> ops, HolderLookup.Provider registries) {
        return RegistryOps.m_255058_(ops, registries);
    }

    /** The frozen registries of the running server; safe from any thread. */
    public static HolderLookup.Provider getFrozenRegistry() {
        return ServerLifecycleHooks.getCurrentServer().m_206579_();
    }

    public static Path getGamePath() {
        return FMLPaths.GAMEDIR.get();
    }
}
