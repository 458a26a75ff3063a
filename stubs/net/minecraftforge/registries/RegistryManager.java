// Stand-in for Forge 1.20.1's net.minecraftforge.registries.RegistryManager (a stand-in, not Forge's code).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    synchronized <V> ForgeRegistry<V> create(ResourceKey<Registry<V>> key) {
        var registry = new ForgeRegistry<>(key);
        registries.put(key.m_135782_(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        ForgeRegistries.ITEMS.getClass(); // the vanilla registries exist and hold the vanilla entries
        synchronized (this) {
            return (ForgeRegistry<V>) registries.get(key.m_135782_());
        }
    }

    /** The registries in creation order, for the loader's registry phase. */
    public synchronized Iterable<ForgeRegistry<?>> all() {
        return new java.util.ArrayList<>(registries.values());
    }
}
