/*
 * Builds small element trees and an Editor without a screen to pin down tree, selector, hit-test
 * and layout-slot behaviour. Each test owns its objects, and hit tests run only after
 * ModularUI.init has laid the tree out.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorLayout;
import com.lowdragmc.lowdraglib2.editor.ui.SplittableWindow;
import com.lowdragmc.lowdraglib2.editor.ui.View;

import java.util.List;

import dev.vfyjxf.taffy.style.TaffyPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The tree, selector, hit-test and editor layout rules the UI scenarios rest on, headless. */
class UIElementRulesTest {

    @Test
    void addingAnAncestorOrItselfIsRefusedAndLeavesTheTreeAlone() {
        var child = new UIElement();
        var root = new UIElement().addChild(child);
        assertThrows(IllegalArgumentException.class, () -> child.addChild(root));
        assertThrows(IllegalArgumentException.class, () -> child.addChild(child));
        // Both refusals must throw before touching the tree: child still hangs under root, has
        // gained no children, and root has gained no parent.
        assertSame(root, child.getParent());
        assertEquals(List.of(), child.getChildren());
        assertNull(root.getParent());
    }

    @Test
    void aDescendantSelectorMatchesOnlyUnderItsAncestor() {
        var inside = new UIElement().addClass("handle");
        var outside = new UIElement().addClass("handle");
        var root = new UIElement().addChildren(new UIElement().setId("volume").addChild(new UIElement().addChild(inside)), outside);
        // The descendant combinator reaches any depth: inside sits under #volume through an
        // element with no id or class, while outside is a direct child of root.
        assertEquals(List.of(inside), root.select("#volume .handle").toList());
        // The type plus class selector matches both, with inside first because its subtree was
        // added before outside.
        assertEquals(List.of(inside, outside), root.select("UIElement.handle").toList());
    }

    @Test
    void hitTestSkipsHiddenElementsAndWhatIsClippedAway() {
        var below = new UIElement().layout(l -> l.width(50).height(50));
        var above = new UIElement().layout(l -> l.width(50).height(50).positionType(TaffyPosition.ABSOLUTE).top(0).left(0));
        var clipped = new UIElement().layout(l -> l.width(20).height(20).positionType(TaffyPosition.ABSOLUTE).top(60).left(0));
        var clipper = new UIElement().layout(l -> l.width(50).height(50)).addChild(clipped);
        // This must be set before init computes layout. Clipped's top of 60 lies past clipper's
        // 50-pixel height, so no part of it can be hit.
        clipper.getLayout().style.overflowHidden = true;
        var root = new UIElement().layout(l -> l.width(100).height(200)).addChildren(below, above, clipper);
        var mui = new ModularUI(UI.of(root), null);
        mui.init(100, 200);

        // above shares below's corner and comes later among root's children, so it is the one
        // found at (10,10).
        assertSame(above, mui.hitTestAtScreen(10, 10));
        above.setDisplay(false);
        mui.init(100, 200);
        assertSame(below, mui.hitTestAtScreen(10, 10));
        assertSame(root, mui.hitTestAtScreen(10, 115));
    }

    @Test
    void aLayoutSlotShowsItsSelectedViewOnceEveryViewIsPlaced() {
        var editor = new Editor();
        var views = List.of(new View("console"), new View("notes"), new View("palette"));
        views.forEach(view -> editor.dock(view, null));
        // All views are docked before the layout is applied. The one slot names all three and
        // selects notes.
        editor.applyLayout(new EditorLayout(new SplittableWindow.LayoutConfig(null, false, 50, null, null),
                List.of(new EditorLayout.SlotEntry("", List.of("console", "notes", "palette"), "notes"))));
        // The inspector, docked back after the slot's views, must not take the pane either.
        assertEquals(List.of(false, true, false, false), List.of(views.get(0).isDisplayed(), views.get(1).isDisplayed(),
                views.get(2).isDisplayed(), editor.inspectorView.isDisplayed()));
    }
}
