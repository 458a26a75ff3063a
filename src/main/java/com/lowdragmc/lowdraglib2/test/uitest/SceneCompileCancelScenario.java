package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.scene.ISceneBlockRenderHook;
import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// Closing a scene, or replacing its blocks, while its compile is still running must not make the
/// compile thread throw. A compile nobody interrupts still finishes and draws, both on a build
/// thread and on the render thread, and a render-thread compile can be closed part-way.
///
/// The slow scene busy-waits on every block off the render thread, so the compile is certainly
/// still in flight when it is interrupted. Uncaught exceptions from any thread are recorded and
/// checked after each interruption.
@LDLRegisterClient(name = "scene_compile_cancel", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class SceneCompileCancelScenario implements UIScenario {
    private static final String SCENE = "scene";
    /**
     * 7 × 7 = 49 blocks, all at y = 0. At BLOCK_COST_NANOS each, one pass of the slow hook over
     * the plate takes about 490 ms.
     */
    private static final int SIDE = 7;
    /// How long each block's draw is stretched to on the compile thread.
    private static final long BLOCK_COST_NANOS = 10_000_000L;
    private static final long SLOW_LAYER_MS = 490L;
    /**
     * The compile thread increments it and steps on the render thread read it. It is reset each
     * time a slow hook is made.
     */
    private static final AtomicInteger SLOW_BLOCKS_DONE = new AtomicInteger();
    /// Everything thrown uncaught during the run; the installed handler chains to the previous one.
    private final List<Throwable> threadFailures = new CopyOnWriteArrayList<>();
    @Nullable
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("scene").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s
                .step("record what background threads throw", ctx -> {
                    // Cleared so failures from an earlier run of this scenario are not counted
                    // again.
                    threadFailures.clear();
                    // Saved so teardown can put it back. The new handler forwards to it, so
                    // whatever it did before still happens.
                    previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                        threadFailures.add(error);
                        if (previousHandler != null) previousHandler.uncaughtException(thread, error);
                    });
                })
                // Close the scene while its compile is still running.
                .group("closing the scene mid-compile", g -> {
                    openSlowScene(g);
                    // The wait after closing covers about three passes of the slow hook (1,490 ms
                    // against about 490 ms), so the abandoned compile has run out before failures
                    // are checked.
                    g.closeScreen()
                            // give the abandoned compile time to run out
                            .waitMs(1_490)
                            .step("the compile thread threw nothing", this::checkNoThreadFailures);
                })
                // Replace the blocks mid-compile.
                .group("replacing the blocks mid-compile", g -> {
                    openSlowScene(g);
                    // Same positions with no hook, so the replacing compile is fast while the slow
                    // one it supersedes is still running.
                    g.step("swap in the same blocks without the slow hook", ctx -> scene(ctx).setRenderedCore(blocks(), null))
                            // and that compile finishes, into a scene that is still drawing
                            .frames(3)
                            .waitUntil("the new compile finished", ctx -> !renderer(ctx).isCompiling())
                            .waitMs(990)
                            .frames(3)
                            .step("the scene draws", SceneCompileCancelScenario::checkDraws)
                            .step("the compile thread threw nothing", this::checkNoThreadFailures)
                            .closeScreen();
                })
                // And the common case, untouched: a compile nobody interrupts still finishes,
                // on the build thread of an async compile and on the render thread of a sync one.
                .group("a compile left alone still finishes", g -> g
                        .openModularUI("scene", ctx -> sceneUI(ctx, null, false))
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .frames(3)
                        .waitUntil("the compile finished", ctx -> !renderer(ctx).isCompiling())
                        .frames(5)
                        .step("the scene draws", SceneCompileCancelScenario::checkDraws)
                        .screenshot("compiled_scene")
                        .closeScreen())
                .group("a render-thread compile finishes, and can be closed part-way", g -> g
                        .openModularUI("sync scene", ctx -> sceneUI(ctx, null, true))
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .frames(3)
                        .check("it is still compiling a few blocks a frame", ctx -> renderer(ctx).isCompiling())
                        .waitUntil("the compile finished", ctx -> !renderer(ctx).isCompiling())
                        .frames(3)
                        .step("the scene draws", SceneCompileCancelScenario::checkDraws)
                        .closeScreen()
                        // and one closed part-way, which must not throw while it half-builds
                        .openModularUI("sync scene", ctx -> sceneUI(ctx, null, true))
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .frames(3)
                        .check("it is part-way through", ctx -> renderer(ctx).isCompiling())
                        .closeScreen()
                        .frames(3))
                .step("nothing was thrown off-thread", this::checkNoThreadFailures)
                // not leaked into the next scenario's session
                .teardown("restore the uncaught exception handler", ctx -> Thread.setDefaultUncaughtExceptionHandler(previousHandler));
    }

    /// Opens the plate with the slow hook and waits until its compile is a few blocks in.
    private void openSlowScene(ScenarioBuilder g) {
        // Three counted blocks prove the compile thread is inside the slow hook. At about 490 ms a
        // pass, it cannot have finished yet.
        g.openModularUI("slow scene", ctx -> sceneUI(ctx, slowHook(), false))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the compile is a few blocks into its first layer", ctx -> SLOW_BLOCKS_DONE.get() >= 3);
    }

    /// Worker-thread failures are run-level errors - a worker drawing into a renderer that has been
    /// torn down is exactly what this scenario exists to catch.
    private void checkNoThreadFailures(TestContext ctx) {
        // Only the first failure is attached, but the check covers them all.
        if (!threadFailures.isEmpty())
            ctx.attach("thread_failure", threadFailures.get(0).toString());
        ctx.check("no uncaught exception off the render thread", threadFailures.isEmpty());
    }

    /**
     * Positions (0,0,0) to (6,0,6), in a new list on every call.
     */
    private static List<BlockPos> blocks() {
        var blocks = new ArrayList<BlockPos>();
        for (int x = 0; x < SIDE; x++) {
            for (int z = 0; z < SIDE; z++) {
                blocks.add(new BlockPos(x, 0, z));
            }
        }
        return blocks;
    }

    // ------------------------------------------------------------------ The scene under test

    /// A flat checkerboard plate. With `syncCompile` the compile runs on the render thread,
    /// two blocks a frame.
    private static ModularUI sceneUI(TestContext ctx, @Nullable ISceneBlockRenderHook hook,
                                     boolean syncCompile) {
        var level = new TrackedDummyWorld();
        for (var pos : blocks()) {
            // a checkerboard, so a drawn plate is never one flat colour
            level.addBlock(pos, BlockInfo.fromBlock(((pos.m_123341_() + pos.m_123343_()) % 2) == 0 ? Blocks.f_50069_ : Blocks.f_50074_));
        }
        var scene = new Scene();
        scene.createScene(level);
        scene.setRenderedCore(blocks(), hook);
        scene.useCacheBuffer();
        if (syncCompile) {
            // compile on the render thread
            scene.syncCompile();
            var renderer = scene.getRenderer();
            // Required before the per-frame limit is set on it.
            ctx.require("the scene has a renderer", renderer != null);
            // only two blocks a frame, so the compile spans many frames and can be caught part-way
            renderer.setSyncCompileMaxBlocksPerFrame(2);
        }
        scene.layout(layout -> layout.width(200).height(200));
        // Each open overwrites the stored scene, so the helpers always see the most recently
        // opened one.
        ctx.put(SCENE, scene);
        var root = new UIElement().layout(layout -> layout.width(220).height(220)).addChild(scene);
        return new ModularUI(UI.of(root), ctx.player());
    }

    /// A hook that busy-waits [#BLOCK_COST_NANOS] per block off the render thread, counting the
    /// blocks so a step can wait until the compile has started. Calls on the render thread are
    /// left alone.
    private static ISceneBlockRenderHook slowHook() {
        // Reset here so each slow scene's wait counts only its own blocks.
        SLOW_BLOCKS_DONE.set(0);
        return new ISceneBlockRenderHook() {
            @Override
            public void applyVertexConsumerWrapper(Level world,
                                                   BlockPos pos,
                                                   BlockState state,
                                                   WorldSceneRenderer.VertexConsumerWrapper wrapperBuffer,
                                                   RenderType layer, float partialTicks) {
                // Only the compile thread is slowed, so frames on the render thread keep their
                // normal pace.
                if (RenderSystem.isOnRenderThread()) return;
                SLOW_BLOCKS_DONE.incrementAndGet();
                long until = System.nanoTime() + BLOCK_COST_NANOS;
                while (System.nanoTime() < until) Thread.onSpinWait();
            }
        };
    }

    // ------------------------------------------------------------------ Helpers

    private static Scene scene(TestContext ctx) {
        return (Scene) ctx.get(SCENE);
    }

    private static WorldSceneRenderer renderer(TestContext ctx) {
        var renderer = scene(ctx).getRenderer();
        ctx.require("the scene has a renderer", renderer != null);
        return renderer;
    }

    private static void checkDraws(TestContext ctx) {
        // The grabbed image is released in finally, even when the check throws.
        var image = FrameCapture.grab();
        try {
            ctx.check("the scene drew its blocks", !isRegionUniform(image, scene(ctx), ctx.mc().m_91268_().m_85449_()));
        } finally {
            FrameCapture.closeQuietly(image);
        }
    }

    /**
     * GUI coordinates are scaled to pixels, and the region is sampled on a grid of about 48 × 48.
     * A 200-wide scene at scale 2 is 400 pixels, giving a step of 8 and 50 samples a row.
     */
    private static boolean isRegionUniform(NativeImage image, UIElement element, double guiScale) {
        int x0 = Math.max(0, (int) (element.getPositionX() * guiScale));
        int y0 = Math.max(0, (int) (element.getPositionY() * guiScale));
        int x1 = Math.min(image.m_84982_(), (int) ((element.getPositionX() + element.getSizeWidth()) * guiScale));
        int y1 = Math.min(image.m_85084_(), (int) ((element.getPositionY() + element.getSizeHeight()) * guiScale));
        // A region under 2 pixels on a side counts as uniform, so a collapsed or off-screen scene
        // fails the draw check.
        if (x1 - x0 < 2 || y1 - y0 < 2) return true;
        int first = image.m_84985_(x0, y0);
        int stepX = Math.max(1, (x1 - x0) / 48);
        int stepY = Math.max(1, (y1 - y0) / 48);
        for (int y = y0; y < y1; y += stepY) {
            for (int x = x0; x < x1; x += stepX) {
                if (image.m_84985_(x, y) != first) return false;
            }
        }
        return true;
    }

}
