// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestServer (runGameTestServer; a stand-in,
// not the game's code). Boot: the stand-in ModLoader loads the mods on the server side; the
// @GameTestHolder classes of those mods come from its scan data. The server then runs the @GameTest
// methods of the holders of those mods, batch by batch (batches by name, tests by method name),
// every test of a batch at once, each at its own spot.
package net.minecraft.gametest.framework;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import org.objectweb.asm.Type;

public class GameTestServer extends MinecraftServer {
    private static final List<Class<?>> HOLDERS = new ArrayList<>();
    private static boolean booted;

    /**
     * This record, run and main have no counterpart in the game's class.
     */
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
        ModLoader.load(Dist.DEDICATED_SERVER);
        var loader = GameTestServer.class.getClassLoader();
        for (var holder : ModList.get().annotated(Type.getType(GameTestHolder.class))) HOLDERS.add(Class.forName(holder, true, loader));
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
        // Only the structure's size is read; the game loads the whole template and places it in
        // the level.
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
