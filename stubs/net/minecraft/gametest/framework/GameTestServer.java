// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestServer (runGameTestServer),
// with the part of the Forge loader that boots the mods (a stand-in, not the game's or Forge's code).
// Boot: every classpath folder holding META-INF/mods.toml is scanned for @Mod and @GameTestHolder
// classes; each mod is constructed with its own mod event bus, then the registry phase
// (RegisterEvent per registry) and FMLCommonSetupEvent run. The server then runs the @GameTest
// methods of the holders of those mods, batch by batch (batches by name, tests by method name),
// every test of a batch at once, each at its own spot.
package net.minecraft.gametest.framework;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

public class GameTestServer extends MinecraftServer {
    private static final List<Class<?>> HOLDERS = new ArrayList<>();
    private static boolean booted;

    public record Result(int passed, List<String> failures) {
    }

    private final List<Map.Entry<String, List<Method>>> batches;
    private final CompletableFuture<Result> result = new CompletableFuture<>();
    private final Map<String, Object> templates = new HashMap<>();
    private final List<String> failures = new ArrayList<>();
    private List<GameTestInfo> running = List.of();
    private int batchIndex = -1, passed, rowZ;

    private GameTestServer(List<Map.Entry<String, List<Method>>> batches) {
        this.batches = batches;
    }

    public static void main(String[] args) throws Exception {
        System.exit(run(m -> true).failures().isEmpty() ? 0 : 1);
    }

    /** Boots the mods once per process, then runs the tests the filter accepts on a fresh server. */
    public static Result run(Predicate<Method> filter) throws Exception {
        boot();
        var byBatch = new TreeMap<String, List<Method>>();
        for (var holder : HOLDERS) {
            for (var m : holder.getDeclaredMethods()) {
                if (m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers()) && filter.test(m)) {
                    m.setAccessible(true);
                    byBatch.computeIfAbsent(m.getAnnotation(GameTest.class).batch(), k -> new ArrayList<>()).add(m);
                }
            }
        }
        byBatch.values().forEach(l -> l.sort(Comparator.comparing(Method::getName).thenComparing(m -> m.getDeclaringClass().getName())));
        var server = new GameTestServer(new ArrayList<>(byBatch.entrySet()));
        server.start();
        try {
            var result = server.result.join();
            System.out.println(result.passed() + " passed, " + result.failures().size() + " failed");
            return result;
        } finally {
            server.m_7570_(true);
        }
    }

    private static synchronized void boot() throws Exception {
        if (booted) return;
        ForgeRegistries.ITEMS.getClass();
        var ids = new LinkedHashSet<String>();
        var mods = new ArrayList<Class<?>>();
        var holders = new ArrayList<Class<?>>();
        var loader = GameTestServer.class.getClassLoader();
        var modIdPattern = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
        for (var url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            try (var in = url.openStream()) {
                var m = modIdPattern.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
            var root = Path.of(url.toURI()).getParent().getParent();
            List<Path> classes;
            try (var files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).toList();
            }
            for (var file : classes) {
                var bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/minecraftforge/fml/common/Mod;") && !bytes.contains("Lnet/minecraftforge/gametest/GameTestHolder;")) continue;
                var name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                var c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class)) mods.add(c);
                if (c.isAnnotationPresent(GameTestHolder.class)) holders.add(c);
            }
        }
        var buses = new ArrayList<IEventBus>();
        for (var mod : mods) {
            if (!ids.contains(mod.getAnnotation(Mod.class).value())) continue;
            buses.add(FMLJavaModLoadingContext.begin().getModEventBus());
            mod.getDeclaredConstructor().newInstance();
        }
        for (var registry : RegistryManager.ACTIVE.all()) {
            for (var bus : buses) bus.post(new RegisterEvent(registry));
        }
        for (var bus : buses) bus.post(new FMLCommonSetupEvent());
        holders.removeIf(h -> !ids.contains(h.getAnnotation(GameTestHolder.class).value()));
        HOLDERS.addAll(holders);
        booted = true;
    }

    @Override
    protected void m_5705_(BooleanSupplier hasTimeLeft) {
        try {
            running.forEach(GameTestInfo::tick);
            if (running.stream().allMatch(GameTestInfo::isDone)) nextBatch();
        } catch (Throwable t) {
            result.completeExceptionally(t);
            throw t;
        }
    }

    private void nextBatch() {
        for (var test : running) {
            var message = test.errorMessage();
            if (message == null) {
                passed++;
            } else {
                failures.add(test.name + ": " + message);
                System.out.println("FAILED " + test.name + ": " + message);
            }
        }
        if (++batchIndex >= batches.size()) {
            running = List.of();
            result.complete(new Result(passed, List.copyOf(failures)));
            return;
        }
        var batch = batches.get(batchIndex);
        System.out.println("Running test batch '" + batch.getKey() + "' (" + batch.getValue().size() + " tests)");
        var tests = new ArrayList<GameTestInfo>();
        int x = 0, depth = 0;
        for (var method : batch.getValue()) {
            var template = templateName(method);
            var size = templates.computeIfAbsent(template, GameTestServer::loadTemplate);
            var origin = new BlockPos(x, 0, rowZ);
            var name = method.getDeclaringClass().getSimpleName() + "." + method.getName();
            if (size instanceof Vec3i v) {
                x += v.m_123341_() + 4;
                depth = Math.max(depth, v.m_123343_());
                tests.add(new GameTestInfo(name, method, m_129783_(), origin, null));
            } else {
                tests.add(new GameTestInfo(name, method, m_129783_(), origin, (String) size));
            }
        }
        rowZ += depth + 4;
        running = tests;
    }

    /** As Forge names templates: the holder's namespace, and the class name as a prefix unless turned off. */
    private static String templateName(Method method) {
        var holder = method.getDeclaringClass();
        var prefix = method.getAnnotation(PrefixGameTestTemplate.class);
        return holder.getAnnotation(GameTestHolder.class).value() + ":" + (prefix == null || prefix.value()
                ? holder.getSimpleName().toLowerCase(Locale.ROOT) + "." : "") + method.getAnnotation(GameTest.class).template();
    }

    /** The structure's size from data/<namespace>/structures/<path>.nbt, or the error message. */
    private static Object loadTemplate(String template) {
        var id = template.split(":", 2);
        try (var in = GameTestServer.class.getClassLoader().getResourceAsStream("data/" + id[0] + "/structures/" + id[1] + ".nbt")) {
            if (in == null) return "Missing test structure: " + template;
            var size = NbtIo.m_128939_(in).m_128437_("size", 3);
            return new Vec3i(size.m_128775_(0), size.m_128775_(1), size.m_128775_(2));
        } catch (Exception e) {
            return "Could not load test structure " + template + ": " + e;
        }
    }
}
