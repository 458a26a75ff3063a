package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.registry.LDLRegistry;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.record.Pacing;
import com.lowdragmc.lowdraglib2.uitest.record.RecordSettings;
import com.lowdragmc.lowdraglib2.uitest.record.Take;
import com.lowdragmc.lowdraglib2.uitest.record.TakeOptions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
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
    /** The client the running thread's steps go to when not the game window's: an MP runner's, frames 50 ms apart. */
    private static final ThreadLocal<Executor> CLIENT = new ThreadLocal<>();
    static final UITestRunner RUNNER = new UITestRunner();
    /** The take being recorded: every frame is captured into it as the frame ends. */
    @Nullable
    private static volatile Take recording;
    @Nullable
    private static volatile Throwable captureError;
    private final RecordSettings recordSettings = new RecordSettings(60, "ffmpeg", "libx264", 20);

    private record Selected(String name, UIScenario scenario, ScenarioOptions options) {}

    private UITestRunner() {}

    /** The settings of every take: 60 fps, Debian's ffmpeg, H.264. */
    public RecordSettings recordSettings() {
        return recordSettings;
    }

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
            var take = recording;
            if (take != null && captureError == null) {
                try {
                    take.captureFrame(Minecraft.m_91087_().m_91385_());
                } catch (Throwable t) {
                    captureError = t;
                }
            }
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
        finish();
    }

    /** Prints {@code N passed, N failed} and ends the process, with exit status 1 on a failure. */
    public static void finish() {
        System.out.println(PASSED.get() + " passed, " + FAILED.get() + " failed");
        System.exit(FAILED.get() > 0 ? 1 : 0);
    }

    /** Runs a client body's steps on an MP runner's client, as a group at {@code path}; false when a step failed. */
    public static boolean runOn(Executor client, TestContext ctx, String path, Consumer<ScenarioBuilder> body) {
        var builder = new ScenarioBuilder(new ScenarioOptions());
        body.accept(builder);
        CLIENT.set(client);
        try {
            return runAll(ctx, builder.nodes, path);
        } finally {
            CLIENT.remove();
        }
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
        return choose(tests, known, s -> s.options().tags, "scenario, recording").values();
    }

    /**
     * What the comma separated names, tags or {@code all} pick out of {@code known}, in name order;
     * a name that picks nothing is reported failed.
     */
    public static <T> Map<String, T> choose(String tests, TreeMap<String, T> known, Function<T, List<String>> tags, String kind) {
        var chosen = new LinkedHashMap<String, T>();
        for (var token : tests.split(",")) {
            var name = token.trim();
            if (name.isEmpty()) continue;
            var matches = known.entrySet().stream()
                    .filter(e -> name.equals("all") || e.getKey().equals(name) || tags.apply(e.getValue()).contains(name)).toList();
            if (matches.isEmpty()) report(name, "no " + kind + " or tag has that name");
            matches.forEach(e -> chosen.putIfAbsent(e.getKey(), e.getValue()));
        }
        return chosen;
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
    private static boolean runAll(TestContext ctx, List<ScenarioBuilder.Node> nodes, String path) {
        for (var node : nodes) {
            if (node.children() != null) {
                runAll(ctx, node.children(), path.isEmpty() ? node.desc() : path + " > " + node.desc());
                continue;
            }
            ctx.path = path;
            if (!runStep(ctx, node)) return false;
        }
        return true;
    }

    private static boolean runStep(TestContext ctx, ScenarioBuilder.Node node) {
        var take = recording;
        if (take != null) ctx.mc().execute(() -> take.step(node.desc()));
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

    /**
     * Records the body as a take in the scenario's folder: every frame from its opening on is
     * captured; it is finished when the body passed, else aborted, and ffmpeg awaited.
     */
    static void record(TestContext ctx, String name, TakeOptions options, List<ScenarioBuilder.Node> body) throws InterruptedException {
        String path = ctx.path, selector = options.regionSelector();
        var take = compute(() -> {
            var mc = ctx.mc();
            try {
                return recording = Take.open(RUNNER.recordSettings, options, name, ctx.dir(), ctx.driver, mc.m_91385_(),
                        mc.m_91268_().m_85449_(), selector == null ? null : ScenarioBuilder.rect(ctx.el(selector).bounds()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        boolean passed = runAll(ctx, body, (path.isEmpty() ? "" : path + " > ") + "take " + name);
        ctx.path = path;
        var error = captureError;
        onRender(() -> {
            recording = null;
            captureError = null;
            if (!passed || error != null) {
                take.abort();
                return;
            }
            try {
                take.finish();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        if (error != null) throw new AssertionError("capturing a frame failed: " + message(error), error);
        if (!passed) throw new AssertionError("aborted after a failed step");
        while (!take.isDone()) Thread.sleep(10);
        ctx.log(take.summary() + "; wrote " + take.video() + " " + take.extras());
        if (take.exitCode() != 0 || take.posterMissing()) {
            throw new AssertionError("ffmpeg exited with " + take.exitCode() + (take.posterMissing() ? " and no poster" : "") + ", see " + take.log());
        }
    }

    /** The take being recorded; throws outside a take. */
    static Take take() {
        var take = recording;
        if (take == null) throw new AssertionError("not inside a take");
        return take;
    }

    /** Records a passed ({@code failure == null}) or failed check of the running step's group. */
    static void report(TestContext ctx, String check, @Nullable String failure) {
        report(ctx.scenario + (ctx.path.isEmpty() ? "" : " > " + ctx.path) + " > " + check, failure);
    }

    /** Records a passed ({@code failure == null}) or failed check by its full name. */
    public static void report(String name, @Nullable String failure) {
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
    public static String message(Throwable t) {
        while (t instanceof CompletionException && t.getCause() != null) t = t.getCause();
        if (t instanceof AssertionError && t.getMessage() != null) return t.getMessage();
        LDLib2.LOGGER.warn("UI test step failed", t);
        return t.toString();
    }

    static void onRender(Runnable task) {
        join(CompletableFuture.runAsync(task, client()));
    }

    static <T> T compute(Supplier<T> task) {
        return join(CompletableFuture.supplyAsync(task, client()));
    }

    private static Executor client() {
        var client = CLIENT.get();
        return client != null ? client : Minecraft.m_91087_();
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
        if (CLIENT.get() != null) {
            Thread.sleep(50L * n);
            return;
        }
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
