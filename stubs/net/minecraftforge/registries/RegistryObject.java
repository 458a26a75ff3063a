// Stand-in for Forge 1.20.1's net.minecraftforge.registries.RegistryObject (a stand-in, not Forge's code).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * Forge's RegistryObject also offers isPresent, ifPresent and getHolder; this stub offers only
 * getId and get.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private volatile T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return name;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }
}
