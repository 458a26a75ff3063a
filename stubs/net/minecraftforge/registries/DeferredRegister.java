// Stand-in for Forge 1.20.1's net.minecraftforge.registries.DeferredRegister (a stand-in, not Forge's code).
// Entries are created and registered when the loader fires the RegisterEvent of their registry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /**
     * Forge throws on a repeated name or once RegisterEvent has fired, but this stub checks
     * neither.
     */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        var object = new RegistryObject<T>(new ResourceLocation(modid, name));
        entries.put(object, sup);
        return (RegistryObject<I>) object;
    }

    public void register(IEventBus bus) {
        bus.addListener((RegisterEvent event) -> {
            if (event.getForgeRegistry() != registry) return;
            entries.forEach((object, sup) -> {
                T value = sup.get();
                registry.register(object.getId(), value);
                object.bind(value);
            });
        });
    }
}
