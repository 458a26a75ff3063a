/*
 * Builds one screen with two adaptive-height horizontal scrollers and checks that each one's
 * height settles to its content. The UI factory stores the empty scroller, the hidden-parent
 * scroller and that parent in the test context under string keys. The two groups fetch them back
 * by key after a few frames have passed. The empty strip gets its item only after its first
 * layout. The other strip starts under a parent with display off and is checked once the parent is
 * shown again.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

/// A horizontal scroller with adaptive height must fit its content in two cases:
///
/// * laid out while empty, once an item is added later;
/// * laid out under a hidden parent, once the parent is shown - keeping its padding.
@LDLRegisterClient(name = "scroller_adaptive_size", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class ScrollerAdaptiveSizeScenario implements UIScenario {

    /**
     * These keys link the UI factory's ctx.put calls to the later lookups; scroller() casts what
     * it finds, so EMPTY and HIDDEN must hold ScrollerView instances.
     */
    private static final String EMPTY = "empty_scroller";
    private static final String HIDDEN_PARENT = "hidden_parent";
    private static final String HIDDEN = "hidden_scroller";

    /**
     * Shared by item() and fits(), so the expected height follows any change to the item.
     */
    private static final float ITEM_HEIGHT = 18f;
    /**
     * Applied on all four sides by paddingAll, so the expected height grows by twice this: 18 + 2
     * * 2 = 22.
     */
    private static final float PADDING = 2f;

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("scroller", "layout").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s
                .openModularUI("scrollers", ctx -> {
                    // An empty horizontal strip.
                    var empty = strip(0);
                    // A padded one with an item, under a hidden parent.
                    var hidden = strip(PADDING);
                    // The item goes in before the first layout, so only showing the parent is left
                    // to change its size.
                    hidden.addScrollViewChild(item());

                    var hiddenParent = new UIElement().layout(layout -> layout.width(200));
                    hiddenParent.addChild(hidden);
                    // Hidden before the screen first lays out, which is why the second group can
                    // expect this scroller to be 0x0.
                    hiddenParent.setDisplay(false);

                    ctx.put(EMPTY, empty);
                    ctx.put(HIDDEN, hidden);
                    ctx.put(HIDDEN_PARENT, hiddenParent);

                    // A fixed-size root with a gap of 4 between the two children.
                    var root = new UIElement()
                            .layout(layout -> layout.width(220).height(120).gapAll(4));
                    root.addChildren(empty, hiddenParent);
                    return new ModularUI(UI.of(root), ctx.player());
                })
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .frames(5)
                .group("one laid out empty grows when content arrives", g -> g
                        .check("it is laid out across, and empty", ctx -> scroller(ctx, EMPTY).getSizeWidth() > 0)
                        .step("add an item", ctx -> scroller(ctx, EMPTY).addScrollViewChild(item()))
                        // let the layout catch up
                        .frames(5)
                        .check("it fits the item", ctx -> fits(scroller(ctx, EMPTY), 0)))
                .group("one under a hidden ancestor keeps its padding once shown", g -> g
                        .check("hidden, it is 0x0", ctx ->
                                scroller(ctx, HIDDEN).getSizeWidth() == 0
                                        && scroller(ctx, HIDDEN).getSizeHeight() == 0)
                        .step("show its parent", ctx -> ((UIElement) ctx.get(HIDDEN_PARENT)).setDisplay(true))
                        .frames(5)
                        .check("it fits the item and its padding", ctx -> fits(scroller(ctx, HIDDEN), PADDING)));
    }

    /// A full-width horizontal strip with adaptive height and no scroll bar.
    private static ScrollerView strip(float padding) {
        var scroller = new ScrollerView();
        // With the viewport's padding set to zero, fits() only has to allow for the scroller's own
        // padding around the item.
        scroller.viewPort(viewPort -> viewPort.layout(layout -> layout.paddingAll(0)))
                .scrollerStyle(style -> style
                        .mode(ScrollerMode.HORIZONTAL)
                        .horizontalScrollDisplay(ScrollDisplay.NEVER)
                        .adaptiveHeight(true))
                .layout(layout -> layout.widthPercent(100).paddingAll(padding));
        return scroller;
    }

    private static UIElement item() {
        // Only the height matters to fits(); the width of 40 just gives the strip something to
        // hold.
        return new UIElement().layout(layout -> layout.width(40).height(ITEM_HEIGHT));
    }

    private static ScrollerView scroller(TestContext ctx, String key) {
        return (ScrollerView) ctx.get(key);
    }

    private static boolean fits(ScrollerView scroller, float padding) {
        // Allows half a pixel of layout rounding: with padding 2 any height strictly between 21.5
        // and 22.5 passes, and with padding 0 the bounds are 17.5 and 18.5.
        return Math.abs(scroller.getSizeHeight() - (ITEM_HEIGHT + 2 * padding)) < .5f;
    }
}
