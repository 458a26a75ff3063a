// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (a stand-in, not the game's code).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** register(registry, id, value) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((net.minecraftforge.registries.ForgeRegistry<V>) registry).register(id, value);
        return value;
    }

    static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
        return m_122965_(registry, new ResourceLocation(id), value);
    }
}
