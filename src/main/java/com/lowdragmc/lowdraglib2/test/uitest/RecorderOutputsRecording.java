package com.lowdragmc.lowdraglib2.test.uitest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIRecording;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

/**
 * Checks every output the recorder writes for takes of a small panel with a live button.
 * <p>
 * The framed take uses a padded region, half scale, a poster and captions in two languages,
 * with a spotlight and a zoom on the button; the second take asks for no poster and must
 * write nothing it was not asked for. The poster's width must match the padded panel.
 */
@LDLRegisterClient(name = "recorder_outputs", group = "ldlib2", registry = "ldlib2:ui_recording", environment = RegistrationEnvironment.DEV_ONLY)
public class RecorderOutputsRecording implements UIRecording {

    /// Room around the panel in the framed region, in GUI pixels.
    private static final float PADDING = 12f;

    @Override
    public void configure(ScenarioOptions options) {
        options.tags("selfcheck").requiresWorld(true);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The panel's width is stored before either take runs. The count check expects "2" because
        // the label starts at "0" and each take clicks the button once.
        s.openModularUI("a panel", RecorderOutputsRecording::ui)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#press")
                .step("remember the panel's width", ctx -> ctx.put("panelWidth", ctx.el("#panel").bounds().width()))
                .take("framed", o -> o.region("#panel")
                        // room either side of the panel so the crop is really exercised
                        .padding(PADDING)
                        // half scale
                        .scale(0.5f)
                        .fps(30)
                        .poster(500)
                        .burnCaptions("en"), t -> t
                        .caption("Hello").caption("zh", "你好")
                        .spotlight("#press")
                        .click("#press")
                        .clearSpotlight()
                        .caption("")
                        .zoom("#press", 300)
                        .zoomOut(300)
                        .hold(300))
                // no poster: only the video and the timeline are expected
                .take("second", o -> o.noPoster(), t -> t
                        .click("#press")
                        .hold(200))
                // one click per take
                .checkTextContains("#count", "2")
                .step("the framed take wrote everything it was asked to", RecorderOutputsRecording::checkFramed)
                .step("the second take recorded too, without a poster", ctx -> {
                    var dir = dir(ctx);
                    ctx.check("second.mp4 is not empty", size(dir.resolve("second.mp4")) > 0);
                    ctx.check("no poster was asked for", !Files.exists(dir.resolve("second.png")));
                    // Captions were burned only into the framed take, so no caption track may
                    // exist for this one.
                    ctx.check("no captions were given", !Files.exists(dir.resolve("second.en.vtt")));
                })
                .closeScreen();
    }

    /**
     * Rethrows a missing or unreadable poster, caption or timeline file unchecked, so the step
     * fails with the I/O cause.
     */
    private static void checkFramed(TestContext ctx) {
        try {
            checkFramedFiles(ctx);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void checkFramedFiles(TestContext ctx) throws IOException {
        var dir = dir(ctx);
        ctx.check("framed.mp4 is not empty", size(dir.resolve("framed.mp4")) > 0);
        // a little proof of the crop: the poster's size is the region's, read from the PNG header
        var poster = dir.resolve("framed.png");
        ctx.require("the poster exists", Files.exists(poster));
        // A PNG starts with an 8-byte signature, then the IHDR chunk's length and type. Width and
        // height are therefore the ints at bytes 16 and 20, and ByteBuffer reads them big-endian
        // by default.
        var header = java.nio.ByteBuffer.wrap(Files.readAllBytes(poster), 16, 8);
        var w = header.getInt();
        var h = header.getInt();
        // PADDING and the panel width are in GUI pixels, the poster in window ones
        var scale = ctx.mc().m_91268_().m_85449_();
        // rounded down to an even width
        var expectedW = (int) (((Float) ctx.get("panelWidth") + 2 * PADDING) * scale * 0.5) & ~1;
        ctx.check("the video is the padded panel at half scale", w == expectedW, expectedW, w);
        ctx.check("both sides are even", w % 2 == 0 && h % 2 == 0, "even", w + "x" + h);
        // the caption tracks, in both languages
        var en = Files.readString(dir.resolve("framed.en.vtt"), StandardCharsets.UTF_8);
        var zh = Files.readString(dir.resolve("framed.zh.vtt"), StandardCharsets.UTF_8);
        // The cue text must sit on a line of its own.
        ctx.check("the English track has its cue", en.startsWith("WEBVTT") && en.contains("\nHello\n"));
        ctx.check("the Chinese track has its cue", zh.contains("\n你好\n"));
        // the timeline: frame rate, events in time order, and the take's length
        var json = JsonParser.parseString(Files.readString(dir.resolve("framed.timeline.json"))).getAsJsonObject();
        ctx.check("the timeline records the take's frame rate", json.get("fps").getAsInt() == 30);
        HashSet<String> types = new HashSet<>();
        // Starting at 0 means a negative first timestamp counts as out of order. Equal timestamps
        // pass.
        double last = 0;
        boolean ordered = true;
        for (JsonElement e : json.getAsJsonArray("events")) {
            var o = e.getAsJsonObject();
            types.add(o.get("type").getAsString());
            var t = o.get("t").getAsDouble();
            ordered &= t >= last;
            last = t;
        }
        ctx.log("timeline event types: " + types);
        ctx.check("events are in time order", ordered);
        // A single click is expected to appear as separate press and release events.
        for (var want : new String[]{"step", "caption", "spotlight", "press", "release", "zoom"}) {
            ctx.check("the timeline has a " + want + " event", types.contains(want));
        }
        // The zoom, the zoom-out and the hold alone add up to 300 + 300 + 300 = 900 ms, so the
        // take must run past 0.9 s.
        ctx.check("the take lasted as long as its steps", json.get("seconds").getAsDouble() > 0.9);
    }

    private static Path dir(TestContext ctx) {
        return ctx.outDir().resolve("recorder_outputs");
    }

    /**
     * A missing or unreadable file counts as 0 bytes, so the size checks fail instead of throwing.
     */
    private static long size(Path file) {
        try {
            return Files.exists(file) ? Files.size(file) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static ModularUI ui(TestContext ctx) {
        var count = new Label();
        count.setId("count");
        count.setText("0");

        var press = new Button();
        press.setId("press");
        press.setText("Press");
        // Parses the label's current text, so the label must only ever hold a number.
        press.setOnClick(e -> count.setText(String.valueOf(Integer.parseInt(count.getText().getString()) + 1)));

        var panel = new UIElement().setId("panel").addClass("panel_bg");
        // The fixed width of 180 keeps the expected poster width predictable.
        panel.layout(layout -> layout.paddingAll(10).gapAll(8).width(180));
        panel.addChildren(new Label().setText("Recorder check"), press, count);

        var root = new UIElement();
        root.layout(layout -> layout
                .widthPercent(100).heightPercent(100)
                .alignItems(AlignItems.CENTER)
                .justifyContent(AlignContent.CENTER));
        root.addChild(panel);

        return new ModularUI(UI.of(root, StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.GDP)), ctx.player());
    }

}
