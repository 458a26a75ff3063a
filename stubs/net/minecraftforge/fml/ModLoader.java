// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModLoader (a stand-in, not Forge's code), shared by both starts.
// Classes of each classpath folder holding META-INF/mods.toml are read with ASM; their class-level annotations
// become ModList scan data. Each @Mod class found there is constructed with its own mod event bus, then
// RegisterEvent per registry, FMLCommonSetupEvent and, on the client, FMLClientSetupEvent are posted.
package net.minecraftforge.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ModLoader {
    private static final Type MOD = Type.getType("Lnet/minecraftforge/fml/common/Mod;");
    private static boolean loaded;

    /** Loads the mods once per process, on the given side. */
    public static synchronized void load(Dist dist) throws Exception {
        if (loaded) return;
        FMLEnvironment.dist = dist;
        ForgeRegistries.ITEMS.getClass();
        var loader = ModLoader.class.getClassLoader();
        for (var url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            var data = new ModFileScanData();
            try (var files = Files.walk(Path.of(url.toURI()).getParent().getParent())) {
                for (var file : files.filter(f -> f.toString().endsWith(".class")).toList()) scan(Files.readAllBytes(file), data.getAnnotations());
            }
            ModList.get().scanData.add(data);
        }
        var buses = new ArrayList<IEventBus>();
        for (var mod : ModList.get().annotated(MOD)) {
            buses.add(FMLJavaModLoadingContext.begin().getModEventBus());
            Class.forName(mod, true, loader).getDeclaredConstructor().newInstance();
        }
        for (var registry : RegistryManager.ACTIVE.all()) {
            for (var bus : buses) bus.post(new RegisterEvent(registry));
        }
        for (var bus : buses) bus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) for (var bus : buses) bus.post(new FMLClientSetupEvent());
        loaded = true;
    }

    private static void scan(byte[] bytes, Set<ModFileScanData.AnnotationData> out) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            Type clazz;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                clazz = Type.getObjectType(name);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                out.add(new ModFileScanData.AnnotationData(Type.getType(descriptor), clazz));
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
