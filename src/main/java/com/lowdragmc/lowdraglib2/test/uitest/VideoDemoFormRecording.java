/*
 * Builds a centred profile form of labelled rows (text field, string selector, switch, horizontal
 * slider) with a save button and a status label, then records a take that types into the field,
 * picks a dropdown candidate, flips the switch, drags the slider and clicks save. formUI assembles
 * the tree through row and centered, and define reaches every widget by the ids set there, so an
 * id renamed in one place must be renamed in the other. The dropdown candidate is found by its
 * displayed text through textIn and findText. After the take, checks read the final value of each
 * widget and the status text.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Slider;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Switch;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIRecording;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import org.lwjgl.glfw.GLFW;

import java.util.List;

/// Records filling in a profile form: typing a name, picking a game mode from the dropdown,
/// flipping a switch, dragging a slider and saving.
@LDLRegisterClient(name = "demo_form", registry = "ldlib2:ui_recording",
        group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class VideoDemoFormRecording implements UIRecording {

    @Override
    public void configure(ScenarioOptions options) {
        options.tags("demo").guiScale(6);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The awaits hold the take back until the screen, its ModularUI and the #save button
        // exist; the take then records only the #profile panel, scaled by 0.5, with the "zh"
        // captions passed to burnCaptions.
        s.openModularUI("profile form", VideoDemoFormRecording::formUI)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#save")
                .take("form", o -> o.region("#profile").scale(0.5f).burnCaptions("zh"), t -> t
                        .caption("Type a name").caption("zh", "输入名字").hold(500)
                        .click("#name")
                        .type("Steve").hold(250)
                        .caption("Ctrl+A selects it all, typing replaces it")
                        .caption("zh", "Ctrl+A 全选，直接输入即可替换")
                        .key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL).type("Alex the Builder").hold(200)

                        .caption("Pick a game mode").caption("zh", "选择游戏模式")
                        .spotlight("#mode").hold(700).clearSpotlight()
                        .click("the game mode dropdown", c -> c.el("#mode").element(), 0)
                        .awaitElement(".__selector_dialog__").hold(250)
                        .click("the Creative candidate", c -> textIn(c, ".__selector_dialog__", "Creative"), 0)

                        .caption("Switches and sliders work as you would expect")
                        .caption("zh", "开关和滑块也一样")
                        .click("#notify")
                        .dragTo("#volume .__slider_handle__", "80% along the track", c -> {
                            // The drop point is 80% of the track's width from its left edge, at
                            // the handle's vertical centre; for example, a track at x=50 that is
                            // 170 wide gives x=50+136=186.
                            var track = c.el("#volume .__slider_track__").bounds();
                            var handle = c.el("#volume .__slider_handle__").bounds();
                            return new float[] { track.x() + track.width() * 0.8f, handle.centerY() };
                        })

                        .caption("Save").caption("zh", "保存")
                        .click("#save")
                        .hold(1200))
                .checkText("#name", "Alex the Builder")
                .check("the dropdown picked Creative", c -> "Creative".equals(c.el("#mode").as(Selector.class).getValue()))
                .check("the switch is on", c -> Boolean.TRUE.equals(c.el("#notify").as(Switch.class).getValue()))
                .check("the slider moved to about 80", c -> {
                    // getValue returns a boxed Float, so null is rejected before comparing; the
                    // open 70–90 window leaves room around the 80 the drag aims at, and excludes
                    // the starting value of 30.
                    Float value = c.el("#volume").as(Slider.class).getValue();
                    return value != null && value > 70 && value < 90;
                })
                .checkTextContains("#status", "Saved")
                .closeScreen();
    }

    /// The first element under any match of the container whose text is exactly the given text.
    private static UIElement textIn(TestContext ctx, String container, String text) {
        // Every match of the container is searched in turn and the first hit wins; if no match
        // holds the text, the click step fails with IllegalStateException rather than clicking
        // nothing.
        for (var root : ctx.all(container)) {
            var found = findText(root.element(), text);
            if (found != null) return found;
        }
        throw new IllegalStateException("no '" + text + "' under " + container);
    }

    /**
     * Depth-first pre-order search: the element is tested before its children, so a matching
     * TextElement is returned even if a descendant also matches. The text must be equal exactly,
     * case included, and null means this subtree has no match.
     */
    private static UIElement findText(UIElement element, String text) {
        if (element instanceof TextElement label && text.equals(label.getText().getString())) {
            return element;
        }
        for (var child : element.getChildren()) {
            var found = findText(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The ids set here (name, mode, notify, volume, status, save, profile) are the selectors that
     * define and its checks depend on.
     */
    private static ModularUI formUI(TestContext ctx) {
        var name = new TextField();
        name.setId("name");
        name.layout(l -> l.width(170));

        var mode = new Selector<String>();
        mode.setId("mode");
        mode.setCandidates(List.of("Survival", "Creative", "Adventure", "Spectator"));
        // The selector starts on Survival rather than Creative, so the later "picked Creative"
        // check passes only if the dropdown click took effect.
        mode.setSelected("Survival", false);
        mode.layout(l -> l.width(170));

        var notify = new Switch();
        notify.setId("notify");

        var volume = new Slider.Horizontal();
        volume.setId("volume");
        // A start of 30 on the 0–100 range lies outside the 70–90 window the final check accepts,
        // so that check fails unless the drag really moved the handle.
        volume.setRange(0, 100).setValue(30f);
        volume.layout(l -> l.width(170));

        var status = new Label();
        status.setId("status");
        status.setText("Not saved yet");

        var save = new Button();
        save.setId("save");
        save.setText("Save");
        // The handler writes into the status label captured here, and that text is what
        // checkTextContains("#status", "Saved") reads after the take.
        save.setOnClick(e -> status.setText("Saved!"));

        // The "profile" id is also the region the take crops to.
        var panel = new UIElement().setId("profile").addClass("panel_bg");
        panel.layout(l -> l.paddingAll(12).gapAll(8).width(300));
        panel.addChildren(
                new Label().setText("Create a profile").textStyle(s -> s.fontSize(14)),
                row("Name", name),
                row("Game mode", mode),
                row("Notifications", notify),
                row("Volume", volume),
                new UIElement()
                        .layout(l -> l.flexDirection(FlexDirection.ROW).gapAll(10).alignItems(AlignItems.CENTER))
                        .addChildren(save.layout(l -> l.width(60)), status));

        return centered(ctx, panel);
    }

    /**
     * Every caption label is 100 wide, so with the 10 gap each field starts at the same x and the
     * rows line up.
     */
    private static UIElement row(String caption, UIElement field) {
        return new UIElement()
                .layout(l -> l.flexDirection(FlexDirection.ROW).alignItems(AlignItems.CENTER).gapAll(10))
                .addChildren(new Label().setText(caption).layout(l -> l.width(100)), field);
    }

    /**
     * A full-size root centres the panel on both axes; the UI uses the GDP stylesheet and is bound
     * to the test context's player.
     */
    private static ModularUI centered(TestContext ctx, UIElement panel) {
        var root = new UIElement();
        root.layout(l -> l.widthPercent(100).heightPercent(100)
                .alignItems(AlignItems.CENTER).justifyContent(AlignContent.CENTER));
        root.addChild(panel);
        return new ModularUI(UI.of(root, StylesheetManager.INSTANCE
                .getStylesheetSafe(StylesheetManager.GDP)), ctx.player());
    }
}
