package com.lowdragmc.lowdraglib2.registry;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegister;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;

import org.objectweb.asm.Type;

/**
 * The classes registered with {@link LDLRegister} and {@link LDLRegisterClient}, by registry id
 * (e.g. {@code "ldlib2:ui_scenario"}) and then by name.
 */
public final class LDLRegistry {
    /** One registered class. */
    public record Entry(String name, Class<?> type) {}

    private static final Map<String, Map<String, Entry>> REGISTRIES = new ConcurrentHashMap<>();

    private LDLRegistry() {}

    /** The entries of a registry, in no particular order; empty when nothing registered there. */
    public static Collection<Entry> entries(String registry) {
        return REGISTRIES.getOrDefault(registry, Map.of()).values();
    }

    /**
     * Registers every class the loader found annotated with {@code annotation} (LDLRegister or
     * LDLRegisterClient) whose environment is active here.
     */
    public static void registerAnnotated(Class<? extends Annotation> annotation) {
        var type = Type.getType(annotation);
        for (var scan : ModList.get().getAllScanData()) {
            for (var data : scan.getAnnotations()) {
                if (!type.equals(data.annotationType())) continue;
                try {
                    var cls = Class.forName(data.clazz().getClassName(), false, LDLRegistry.class.getClassLoader());
                    var found = cls.getAnnotation(annotation);
                    if (found instanceof LDLRegister r) add(r.registry(), r.name(), r.environment(), cls);
                    if (found instanceof LDLRegisterClient r) add(r.registry(), r.name(), r.environment(), cls);
                } catch (ReflectiveOperationException | LinkageError e) {
                    LDLib2.LOGGER.error("Cannot register {}", data.clazz().getClassName(), e);
                }
            }
        }
    }

    private static void add(String registry, String name, RegistrationEnvironment environment, Class<?> type) {
        if (!environment.isActive()) return;
        REGISTRIES.computeIfAbsent(registry, k -> new ConcurrentHashMap<>()).put(name, new Entry(name, type));
    }
}
