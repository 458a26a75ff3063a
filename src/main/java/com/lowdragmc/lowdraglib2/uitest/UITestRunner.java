package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.registry.LDLRegistry;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.record.Pacing;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Runs the UI scenarios and recordings that {@code -Dldlib2.uitest=} names (registered names,
 * tags or {@code all}, comma separated) one after another on a thread of its own. Whatever
 * touches the game runs on the render thread; waits go frame by frame on the game's clock
 * ({@link Util#m_137569_()}). Each failure is printed as
 * {@code FAILED <scenario> > <group path> > <check>: <message>}, the run ends with
 * {@code N passed, N failed} and stops the game, with exit status 1 on a failure.
 */
@OnlyIn(Dist.CLIENT)
public final class UITestRunner {
    private static final String[] REGISTRIES = {"ldlib2:ui_scenario", "ldlib2:ui_recording"};
    private static final Object FRAMES = new Object();
    private static final AtomicInteger PASSED = new AtomicInteger(), FAILED = new AtomicInteger();
    private static long frames;
    @Nullable
    private static volatile InputDriver driver;

    private record Selected(String name, UIScenario scenario, ScenarioOptions options) {}

    private UITestRunner() {}

    /** Starts the run; it ends the game when done. */
    public static void start(String tests) {
        MinecraftForge.EVENT_BUS.addListener(UITestRunner::onRenderTick);
        new Thread(() -> run(tests), "LDLib2 UI test runner").start();
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            var input = driver;
            if (input != null) input.tick();
        } else {
            synchronized (FRAMES) {
                frames++;
                FRAMES.notifyAll();
            }
        }
    }

    private static void run(String tests) {
        try {
            while (Minecraft.m_91087_() == null) Thread.sleep(20);
            awaitFrames(1);
            var mc = Minecraft.m_91087_();
            int startScale = compute(() -> mc.f_91066_.m_231928_().m_231551_());
            var outDir = Platform.getGamePath().resolve("ldlib2-uitest");
            for (var selected : select(tests)) runScenario(mc, selected, startScale, outDir);
        } catch (Throwable t) {
            LDLib2.LOGGER.error("The UI test run broke off", t);
            FAILED.incrementAndGet();
        }
        System.out.println(PASSED.get() + " passed, " + FAILED.get() + " failed");
        System.exit(FAILED.get() > 0 ? 1 : 0);
    }

    private static Collection<Selected> select(String tests) throws ReflectiveOperationException {
        var known = new TreeMap<String, Selected>();
        for (var registry : REGISTRIES) {
            for (var entry : LDLRegistry.entries(registry)) {
                var scenario = (UIScenario) entry.type().getDeclaredConstructor().newInstance();
                var options = new ScenarioOptions();
                scenario.configure(options);
                known.put(entry.name(), new Selected(entry.name(), scenario, options));
            }
        }
        var chosen = new LinkedHashMap<String, Selected>();
        for (var token : tests.split(",")) {
            var name = token.trim();
            if (name.isEmpty()) continue;
            var matches = known.values().stream()
                    .filter(s -> name.equals("all") || s.name().equals(name) || s.options().tags.contains(name)).toList();
            if (matches.isEmpty()) {
                FAILED.incrementAndGet();
                System.out.println("FAILED " + name + ": no scenario, recording or tag has that name");
            }
            matches.forEach(s -> chosen.putIfAbsent(s.name(), s));
        }
        return chosen.values();
    }

    /** Runs one scenario from a fresh screen at its GUI scale, then its teardowns. */
    private static void runScenario(Minecraft mc, Selected selected, int startScale, Path outDir) {
        System.out.println("== " + selected.name());
        var options = selected.options();
        var input = new InputDriver(mc, new Pacing(selected.name().hashCode()));
        var ctx = new TestContext(selected.name(), input, outDir);
        var builder = new ScenarioBuilder(options);
        try {
            if (options.requiresWorld && mc.f_91074_ == null) mc.loadLevel("ldlib2_uitest");
            int scale = options.guiScale > 0 ? options.guiScale : startScale;
            onRender(() -> {
                mc.m_91152_(null);
                mc.f_91066_.m_231928_().m_231514_(scale);
                mc.m_5741_();
            });
            awaitFrames(2);
            driver = input;
            selected.scenario().define(builder);
            runAll(ctx, builder.nodes, "");
        } catch (Throwable t) {
            report(ctx, "setup", message(t));
        }
        ctx.path = "";
        for (var teardown : builder.teardowns) runStep(ctx, teardown);
        driver = null;
        onRender(() -> {
            input.abort();
            mc.m_91152_(null);
        });
    }

    /** Runs the steps in order; a failed step ends the group it is in. */
    private static void runAll(TestContext ctx, List<ScenarioBuilder.Node> nodes, String path) {
        for (var node : nodes) {
            if (node.children() != null) {
                runAll(ctx, node.children(), path.isEmpty() ? node.desc() : path + " > " + node.desc());
                continue;
            }
            ctx.path = path;
            if (!runStep(ctx, node)) return;
        }
    }

    private static boolean runStep(TestContext ctx, ScenarioBuilder.Node node) {
        try {
            node.action().run(ctx);
            awaitIdle(ctx.driver);
            return true;
        } catch (Throwable t) {
            onRender(ctx.driver::abort);
            report(ctx, node.desc(), message(t));
            return false;
        }
    }

    /** Records a passed ({@code failure == null}) or failed check of the running step's group. */
    static void report(TestContext ctx, String check, @Nullable String failure) {
        var name = ctx.scenario + (ctx.path.isEmpty() ? "" : " > " + ctx.path) + " > " + check;
        if (failure == null) {
            PASSED.incrementAndGet();
            System.out.println("passed " + name);
        } else {
            FAILED.incrementAndGet();
            System.out.println("FAILED " + name + ": " + failure);
        }
    }

    static void check(TestContext ctx, String desc, Predicate<TestContext> condition) {
        String failure;
        try {
            failure = compute(() -> condition.test(ctx)) ? null : "was false";
        } catch (Throwable t) {
            failure = message(t);
        }
        report(ctx, desc, failure);
    }

    /** An AssertionError's own message, else the error itself. */
    static String message(Throwable t) {
        while (t instanceof CompletionException && t.getCause() != null) t = t.getCause();
        if (t instanceof AssertionError && t.getMessage() != null) return t.getMessage();
        LDLib2.LOGGER.warn("UI test step failed", t);
        return t.toString();
    }

    static void onRender(Runnable task) {
        join(CompletableFuture.runAsync(task, Minecraft.m_91087_()));
    }

    static <T> T compute(Supplier<T> task) {
        return join(CompletableFuture.supplyAsync(task, Minecraft.m_91087_()));
    }

    /** The future's value, or what it threw, as thrown. */
    static <T> T join(CompletableFuture<T> future) {
        try {
            return future.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw e;
        }
    }

    static void awaitFrames(int n) throws InterruptedException {
        synchronized (FRAMES) {
            long target = frames + n;
            while (frames < target) FRAMES.wait();
        }
    }

    /** Waits {@code ms} on the game's clock, frame by frame. */
    static void sleep(long ms) throws InterruptedException {
        long end = Util.m_137569_() + ms * 1_000_000L;
        while (Util.m_137569_() < end) awaitFrames(1);
    }

    /** Tests the condition once a frame until it holds; a throw counts as not yet. */
    static void waitFor(TestContext ctx, Predicate<TestContext> condition, long timeoutMs) throws InterruptedException {
        long start = Util.m_137569_();
        while (true) {
            String failure = compute(() -> {
                try {
                    return condition.test(ctx) ? null : "still false";
                } catch (AssertionError | RuntimeException e) {
                    return e.getMessage() == null ? e.toString() : e.getMessage();
                }
            });
            if (failure == null) return;
            if (Util.m_137569_() - start > timeoutMs * 1_000_000L) {
                throw new AssertionError("timed out after " + timeoutMs + " ms: " + failure);
            }
            awaitFrames(1);
        }
    }

    /** Waits until the driver has played all queued input; rethrows what stopped it. */
    static void awaitIdle(InputDriver input) throws InterruptedException {
        while (!input.isIdle()) awaitFrames(1);
        var error = input.takeError();
        if (error != null) throw new AssertionError(message(error), error);
    }
}
