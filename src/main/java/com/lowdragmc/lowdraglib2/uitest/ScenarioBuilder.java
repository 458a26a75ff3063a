package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.record.Take;
import com.lowdragmc.lowdraglib2.uitest.record.TakeOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The steps of a scenario, in order: every verb adds one and returns the builder. Groups nest;
 * a failed step or wait ends its group, a failed check does not. Teardowns run at the end, in
 * the order declared, whatever happened.
 */
public final class ScenarioBuilder {
    /** A step ({@code action} set) or a group ({@code children} set). */
    record Node(String desc, @Nullable Action action, @Nullable List<Node> children) {}

    /** What a step does, on the runner thread. */
    interface Action {
        void run(TestContext ctx) throws Exception;
    }

    final List<Node> nodes = new ArrayList<>();
    final List<Node> teardowns;
    private final int settleMs;
    private long timeoutMs = 10_000;

    ScenarioBuilder(ScenarioOptions options) {
        this.settleMs = options.defaultSettleMs;
        this.teardowns = new ArrayList<>();
    }

    private ScenarioBuilder(ScenarioBuilder parent) {
        this.settleMs = parent.settleMs;
        this.teardowns = parent.teardowns;
        this.timeoutMs = parent.timeoutMs;
    }

    private ScenarioBuilder add(String desc, Action action) {
        nodes.add(new Node(desc, action, null));
        return this;
    }

    // ----- screens -----

    /** Builds a UI on the render thread and shows it in a {@link ModularUIScreen}. */
    public ScenarioBuilder openModularUI(String desc, Function<TestContext, ModularUI> factory) {
        return add("open " + desc, ctx -> UITestRunner.onRender(() ->
                ctx.mc().m_91152_(new ModularUIScreen(factory.apply(ctx), Component.m_237113_(desc)))));
    }

    public ScenarioBuilder awaitScreen(Class<? extends Screen> type) {
        return waitUntil("the screen is a " + type.getSimpleName(), ctx -> type.isInstance(ctx.mc().f_91080_));
    }

    /** Waits until the open screen's UI has been laid out. */
    public ScenarioBuilder awaitModularUI() {
        return waitUntil("the UI is laid out", ctx -> ctx.requireUI().isLaidOut());
    }

    public ScenarioBuilder awaitElement(String selector) {
        return waitUntil(selector + " is there", ctx -> ctx.count(selector) > 0);
    }

    /** Closes the open screen as the game does (its onClose). */
    public ScenarioBuilder closeScreen() {
        return add("close the screen", ctx -> UITestRunner.onRender(() -> {
            var screen = ctx.mc().f_91080_;
            if (screen != null) screen.m_7379_();
        }));
    }

    /** Runs the body on the integrated server's thread. */
    public ScenarioBuilder server(String desc, Consumer<ServerContext> body) {
        return add(desc, ctx -> {
            var serverContext = ctx.serverContext();
            UITestRunner.join(CompletableFuture.runAsync(() -> body.accept(serverContext), serverContext.server()));
        });
    }

    // ----- timing -----

    public ScenarioBuilder frames(int n) {
        return add(n + " frames", ctx -> UITestRunner.awaitFrames(n));
    }

    public ScenarioBuilder settleMs(long ms) {
        return waitMs(ms);
    }

    /** Waits this long on the game's clock, frame by frame. */
    public ScenarioBuilder waitMs(long ms) {
        return add(ms + " ms", ctx -> UITestRunner.sleep(ms));
    }

    /** Tests the condition each frame until it holds; fails on the timeout. */
    public ScenarioBuilder waitUntil(String desc, Predicate<TestContext> condition) {
        long timeout = timeoutMs;
        return add(desc, ctx -> UITestRunner.waitFor(ctx, condition, timeout));
    }

    /** The timeout of the waits that follow. */
    public ScenarioBuilder timeoutMs(long ms) {
        timeoutMs = ms;
        return this;
    }

    // ----- steps and checks -----

    public ScenarioBuilder step(String desc, Consumer<TestContext> step) {
        return add(desc, ctx -> UITestRunner.onRender(() -> step.accept(ctx)));
    }

    /** Records whether the condition holds; a thrown error's message is the failure. */
    public ScenarioBuilder check(String desc, Predicate<TestContext> condition) {
        return add(desc, ctx -> UITestRunner.check(ctx, desc, condition));
    }

    public ScenarioBuilder checkText(String selector, String expected) {
        return check(selector + " reads \"" + expected + "\"", ctx -> expectText(ctx, selector, expected, true));
    }

    public ScenarioBuilder checkTextContains(String selector, String part) {
        return check(selector + " contains \"" + part + "\"", ctx -> expectText(ctx, selector, part, false));
    }

    private static boolean expectText(TestContext ctx, String selector, String expected, boolean exact) {
        var actual = text(ctx, selector);
        if (exact ? actual.equals(expected) : actual.contains(expected)) return true;
        throw new AssertionError("got \"" + actual + "\"");
    }

    private static String text(TestContext ctx, String selector) {
        var element = ctx.el(selector).element();
        if (element instanceof TextField field) return field.getText();
        if (element instanceof TextElement text) return text.getText().getString();
        throw new AssertionError(selector + " is a " + element.getClass().getSimpleName() + ", which has no text");
    }

    /** Saves the game window's last frame as {@code <out>/<scenario>/<name>.png}. */
    public ScenarioBuilder screenshot(String name) {
        return add("screenshot " + name, ctx -> save(ctx, name, FrameCapture.grab()));
    }

    /** Saves an OS window's last frame, read off its surface, as {@code <out>/<scenario>/<name>.png}. */
    public ScenarioBuilder screenshotSurface(String name, Function<TestContext, ModularUIWindow.Surface> surface) {
        return add("screenshot " + name, ctx -> save(ctx, name, UITestRunner.compute(() -> Screenshot.m_92279_(surface.apply(ctx)))));
    }

    private static void save(TestContext ctx, String name, NativeImage image) throws IOException {
        try {
            var file = Files.createDirectories(ctx.dir()).resolve(name + ".png");
            image.m_85056_(file);
            ctx.log("screenshot " + file);
        } finally {
            FrameCapture.closeQuietly(image);
        }
    }

    // ----- input -----

    public ScenarioBuilder click(String selector) {
        return click("click " + selector, ctx -> ctx.el(selector).element(), 0);
    }

    public ScenarioBuilder click(String desc, Function<TestContext, UIElement> target, int button) {
        return input(desc, (ctx, input) -> input.travel(() -> InputDriver.target(target.apply(ctx)), 1).mouseDown(button).mouseUp(button));
    }

    /** Clicks at {x, y} in GUI pixels. */
    public ScenarioBuilder clickAt(String desc, Function<TestContext, float[]> point, int button) {
        return input(desc, (ctx, input) -> input.travel(() -> spot(point.apply(ctx)), 1).mouseDown(button).mouseUp(button));
    }

    public ScenarioBuilder hover(String desc, Function<TestContext, UIElement> target) {
        return input(desc, (ctx, input) -> input.hover(() -> InputDriver.target(target.apply(ctx))));
    }

    /** A key with the GLFW modifiers held, the modifiers going down first. */
    public ScenarioBuilder key(int key, int modifiers) {
        return input("key " + key + (modifiers == 0 ? "" : " mods " + modifiers), (ctx, input) -> input.key(key, modifiers));
    }

    public ScenarioBuilder type(String text) {
        return input("type \"" + text + "\"", (ctx, input) -> input.type(text));
    }

    /** Presses on the element's centre, travels to {x, y} and lets go there. */
    public ScenarioBuilder drag(String desc, Function<TestContext, UIElement> grab, Function<TestContext, float[]> drop) {
        return input(desc, (ctx, input) -> input.travel(() -> InputDriver.target(grab.apply(ctx)), 1).mouseDown(0)
                .travel(() -> spot(drop.apply(ctx)), 1.5f).mouseUp(0));
    }

    public ScenarioBuilder dragTo(String grabSelector, String desc, Function<TestContext, float[]> drop) {
        return drag(desc, ctx -> ctx.el(grabSelector).element(), drop);
    }

    private static float[] spot(float[] point) {
        return new float[]{point[0], point[1], 8};
    }

    private ScenarioBuilder input(String desc, BiConsumer<TestContext, InputDriver> queue) {
        int settle = settleMs;
        return add(desc, ctx -> {
            queue.accept(ctx, ctx.input());
            UITestRunner.awaitIdle(ctx.input());
            UITestRunner.sleep(settle);
        });
    }

    // ----- takes -----

    public ScenarioBuilder take(String name, Consumer<ScenarioBuilder> body) {
        return take(name, options -> {}, body);
    }

    /**
     * Records the body as {@code <out>/<recording>/<name>.mp4}, with its poster, caption tracks and
     * timeline; the verbs below act on it.
     */
    public ScenarioBuilder take(String name, Consumer<TakeOptions> options, Consumer<ScenarioBuilder> body) {
        var takeOptions = new TakeOptions();
        options.accept(takeOptions);
        var inner = new ScenarioBuilder(this);
        body.accept(inner);
        return add("take " + name, ctx -> UITestRunner.record(ctx, name, takeOptions, inner.nodes));
    }

    /** An English caption; empty text ends the running one. */
    public ScenarioBuilder caption(String text) {
        return caption("en", text);
    }

    public ScenarioBuilder caption(String language, String text) {
        return onTake("caption " + language + ": " + text, (ctx, take) -> take.caption(language, text));
    }

    /** Dims all but the element, following its bounds each frame. */
    public ScenarioBuilder spotlight(String selector) {
        return onTake("spotlight " + selector, (ctx, take) -> take.spotlight(
                () -> ctx.all(selector).stream().findFirst().map(e -> rect(e.bounds())).orElse(null), selector));
    }

    public ScenarioBuilder clearSpotlight() {
        return onTake("clear the spotlight", (ctx, take) -> take.spotlight(null, ""));
    }

    /** Glides the camera onto the element and waits until it is there. */
    public ScenarioBuilder zoom(String selector, long ms) {
        return zoomTo("zoom onto " + selector, ctx -> rect(ctx.el(selector).bounds()), ms);
    }

    /** Glides the camera onto {x, y, w, h} in GUI pixels and waits until it is there. */
    public ScenarioBuilder zoomTo(String desc, Function<TestContext, float[]> rect, long ms) {
        return glide(desc, (ctx, take) -> take.zoomTo(rect.apply(ctx), 12, ms));
    }

    /** Glides back to the take's own framing. */
    public ScenarioBuilder zoomOut(long ms) {
        return glide("zoom out", (ctx, take) -> take.zoomOut(ms));
    }

    /** Records this much idle video time. */
    public ScenarioBuilder hold(long ms) {
        return add("hold " + ms + " ms", ctx -> UITestRunner.sleep(ms));
    }

    private ScenarioBuilder onTake(String desc, BiConsumer<TestContext, Take> action) {
        return add(desc, ctx -> UITestRunner.onRender(() -> action.accept(ctx, UITestRunner.take())));
    }

    private ScenarioBuilder glide(String desc, BiConsumer<TestContext, Take> move) {
        long timeout = timeoutMs;
        return add(desc, ctx -> {
            UITestRunner.onRender(() -> move.accept(ctx, UITestRunner.take()));
            UITestRunner.waitFor(ctx, c -> !UITestRunner.take().isCameraMoving(), timeout);
        });
    }

    static float[] rect(ElementBounds bounds) {
        return new float[]{bounds.x(), bounds.y(), bounds.width(), bounds.height()};
    }

    // ----- structure -----

    public ScenarioBuilder group(String name, Consumer<ScenarioBuilder> body) {
        var group = new ScenarioBuilder(this);
        body.accept(group);
        nodes.add(new Node(name, null, group.nodes));
        return this;
    }

    /** Runs at the end of the scenario whatever happened, after the teardowns declared before. */
    public ScenarioBuilder teardown(String desc, Consumer<TestContext> step) {
        teardowns.add(new Node(desc, ctx -> UITestRunner.onRender(() -> step.accept(ctx)), null));
        return this;
    }
}
