// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistry (a stand-in, not Forge's code).
// Integer ids follow registration order; lookups are thread-safe.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byName = new HashMap<>();
    private final Map<V, ResourceLocation> names = new IdentityHashMap<>();
    private final List<V> byId = new ArrayList<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(String name, V value) {
        register(new ResourceLocation(name), value);
    }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        byName.put(name, value);
        names.put(value, name);
        byId.add(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation name) {
        return byName.get(name);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return names.get(value);
    }

    /** -1 when not registered, as Forge answers. */
    public synchronized int getID(V value) {
        return byId.indexOf(value);
    }

    /**
     * An unknown id gives null here, while Forge's registry gives its default entry when it has
     * one, such as air for blocks and items.
     */
    public synchronized V getValue(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
