package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIRecording;
import com.lowdragmc.lowdraglib2.uitest.record.VideoClock;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.TaffyPosition;

import net.minecraft.Util;

/**
 * Checks the video clock.
 * <p>
 * Two boxes run off the frame time in the callback that paints them, one sweeping across
 * the track and one swinging along a sine of the clock. The readout shows the client tick,
 * the server tick and the frame count; the steps then read the same clock on both sides of
 * a wait and check that the game advanced one video frame per rendered frame, and how much
 * the client and the server ticked in the meantime.
 */
@LDLRegisterClient(name = "video_clock", registry = "ldlib2:ui_recording",
        group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class VideoClockRecording implements UIRecording {

    /**
     * Boxes travel TRACK_WIDTH - BOX = 304 units, so a box at its largest left offset still ends
     * at the track's right edge.
     */
    private static final int TRACK_WIDTH = 320;
    private static final int BOX = 16;

    /// How long the take waits between the two readings.
    private static final long CLIP_MS = 3000;

    @Override
    public void configure(ScenarioOptions options) {
        // A world is required because the steps read the player and the integrated server.
        options.tags("selfcheck").requiresWorld(true);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("animated ui", VideoClockRecording::ui)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#sweep")
                .step("drive the boxes from frame time", ctx -> {
                    // These are looked up once, and the frame callback below reuses them on every
                    // frame.
                    var sweep = ctx.el("#sweep").element();
                    var bounce = ctx.el("#bounce").element();
                    var readout = (Label) ctx.el("#readout").element();
                    var player = ctx.requirePlayer();
                    var server = ctx.requireServer();

                    ctx.requireUI().addFrameCallback(nanos -> {
                        // Frame time comes in nanoseconds. For example, 3.5e9 gives t = 3.5 s, and
                        // the sweep sits at 3.5 / 2 % 1 = 0.75 of 304, which is about 228.
                        double t = nanos / 1e9;
                        // One crosses from edge to edge every two seconds; the other swings
                        // along a sine of the clock.
                        sweep.getLayout().left((float) (t / 2.0 % 1.0 * (TRACK_WIDTH - BOX)));
                        // The sine has a two-second period. At t = 0.5 the box is at 304, and at t
                        // = 1.5 it is at 0.
                        bounce.getLayout().left((float) ((Math.sin(t * Math.PI) * 0.5 + 0.5) * (TRACK_WIDTH - BOX)));
                        readout.setText("client tick %d  server tick %d  frame %d".formatted(
                                player.f_19797_, server.m_129921_(), VideoClock.frames()));
                    });
                    // Focus the field so its caret blinks during the take.
                    ctx.requireUI().requestFocus(ctx.el("#caret").element());
                })
                .take("clock", t -> t
                        .step("mark", VideoClockRecording::mark)
                        .waitMs(CLIP_MS)
                        .step("measure", VideoClockRecording::measure))
                .closeScreen();
    }

    private static void mark(TestContext ctx) {
        // All five readings are taken in one step, so every delta in measure covers the same wait.
        ctx.put("nanos", Util.m_137569_());           // the game's timeline
        ctx.put("wall", System.nanoTime());           // real time, for contrast
        ctx.put("frames", VideoClock.frames());
        ctx.put("clientTicks", ctx.requirePlayer().f_19797_);
        ctx.put("serverTicks", ctx.requireServer().m_129921_());
    }

    private static void measure(TestContext ctx) {
        // The casts match the boxed types mark stored. A key that mark never stored makes the
        // unboxing throw NullPointerException.
        double gameTime = (Util.m_137569_() - (Long) ctx.get("nanos")) / 1e9;
        double wallTime = (System.nanoTime() - (Long) ctx.get("wall")) / 1e9;
        int clientTicks = ctx.requirePlayer().f_19797_ - (Integer) ctx.get("clientTicks");
        int serverTicks = ctx.requireServer().m_129921_() - (Integer) ctx.get("serverTicks");
        ctx.log("%.3fs of game time in %.3fs wall; %d client ticks, %d server ticks".formatted(
                gameTime, wallTime, clientTicks, serverTicks));

        // Game time should advance exactly one video frame per rendered frame.
        long frames = VideoClock.frames() - (Long) ctx.get("frames");
        // For example, 180 frames at 60 fps expect 3.0 s. The 1e-6 s tolerance allows only
        // floating-point rounding.
        double expected = (double) frames / ctx.runner().recordSettings().fps();
        ctx.check("game time advanced exactly one video frame per rendered frame",
                Math.abs(gameTime - expected) < 1e-6, expected, gameTime);
        // The tick checks leave a few ticks of slack for rounding at the edges of the window.
        ctx.check("client ticked at 20 per second of game time",
                Math.abs(clientTicks - gameTime * 20.0) <= 2,
                Math.round(gameTime * 20.0), clientTicks);
        // This check gets one tick more slack than the client check. At 3.0 s, 60 ticks are
        // expected, so 57 to 63 pass.
        ctx.check("the integrated server ticked at 20 per second of game time",
                Math.abs(serverTicks - gameTime * 20.0) <= 3,
                Math.round(gameTime * 20.0), serverTicks);
    }

    /**
     * The ids set here must match the selectors used in define.
     */
    private static ModularUI ui(TestContext ctx) {
        var sweep = box("sweep", 0xFFE0A040, 0f);
        // The bounce box sits at 32 = 2 * BOX, so its bottom edge lands at 48, the track's BOX * 3
        // height.
        var bounce = box("bounce", 0xFF40A0E0, 32f);

        var track = new UIElement();
        track.layout(l -> l.width(TRACK_WIDTH).height(BOX * 3f));
        track.style(s -> s.backgroundTexture(new ColorRectTexture(0xFF202830)));
        track.addChildren(sweep, bounce);

        // Nothing is typed into it, so only its caret changes during the take.
        var caret = new TextField();
        caret.setId("caret");
        caret.setText("the caret blinks once per second of video");
        caret.layout(l -> l.width(TRACK_WIDTH));

        var panel = new UIElement().addClass("panel_bg");
        panel.layout(l -> l.paddingAll(10).gapAll(8));
        // The readout starts empty and is first filled by the frame callback.
        panel.addChildren(track, caret, new Label().setId("readout"));

        var root = new UIElement();
        root.layout(l -> l.widthPercent(100).heightPercent(100)
                .alignItems(AlignItems.CENTER).justifyContent(AlignContent.CENTER));
        root.addChild(panel);

        return new ModularUI(UI.of(root, StylesheetManager.INSTANCE
                .getStylesheetSafe(StylesheetManager.GDP)), ctx.player());
    }

    /**
     * Absolute positioning lets the frame callback move the box by its left offset without
     * shifting its sibling.
     */
    private static UIElement box(String id, int color, float top) {
        var box = new UIElement().setId(id);
        box.layout(l -> l.positionType(TaffyPosition.ABSOLUTE).top(top).left(0)
                .width(BOX).height(BOX));
        box.style(s -> s.backgroundTexture(new ColorRectTexture(color)));
        return box;
    }
}
