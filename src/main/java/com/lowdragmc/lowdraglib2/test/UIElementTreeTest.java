package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Structural guarantees of {@link UIElement}'s child tree: the id map must follow renames and
 * removals, {@code reorderChildren} must keep every child attached and refuse any list that is not
 * the children in another order, and a container's content host must be where its children go.
 */
@GameTestHolder("ldlib2")
public class UIElementTreeTest {

    /**
     * Attaches {@code root} to a fresh {@link ModularUI}.
     */
    private static ModularUI attach(UIElement root) {
        var mui = new ModularUI(UI.of(root), null);
        mui.setMenu(null);
        return mui;
    }

    /**
     * Renaming an element's id on an attached tree moves it in the id map: the new id finds it,
     * the old one no longer does.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void idChangedAfterAttachIsLookedUpByTheNewId(GameTestHelper helper) {
        var child = new UIElement().setId("before");
        var root = new UIElement().addChild(child);
        var mui = attach(root);

        // The check is by identity, so any other element found under this id also counts as a
        // failure.
        if (mui.getElementById("before") != child) {
            helper.m_177284_("not found by its id once attached");
            return;
        }

        // Renamed only after attaching, so this checks that the id map follows renames and not
        // just ids set beforehand.
        child.setId("after");
        if (mui.getElementById("before") != null) {
            helper.m_177284_("still found by its old id");
            return;
        }
        if (mui.getElementById("after") != child) {
            helper.m_177284_("not found by its new id");
            return;
        }

        // clearing the id, and removing the element, take it out of the id map too
        child.setId(null);
        if (mui.getElementById("after") != null) {
            helper.m_177284_("still found after its id was cleared");
            return;
        }

        // Given a fresh id first, so that the removal, and not a cleared id, is what must take it
        // out of the map.
        child.setId("again");
        root.removeChild(child);
        if (mui.getElementById("again") != null) {
            helper.m_177284_("still found after it was removed");
            return;
        }

        helper.m_177412_();
    }

    /**
     * {@link UIElement#reorderChildren} must keep every child's parent, modular UI and id-map
     * entry, and refuse an order that is not the children rearranged.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void reorderChildrenKeepsChildrenAttached(GameTestHelper helper) {
        var a = new UIElement().setId("a");
        var b = new UIElement().setId("b");
        var c = new UIElement().setId("c");
        var root = new UIElement().addChildren(a, b, c);
        var mui = attach(root);

        root.reorderChildren(List.of(c, a, b));
        // List equality compares element by element, so this checks the exact order c, a, b.
        if (!root.getChildren().equals(List.of(c, a, b))) {
            helper.m_177284_("children not in the new order: " + root.getChildren());
            return;
        }
        // Only a is checked, but it moved from first to second place, so its entry was touched by
        // the reorder.
        if (a.getParent() != root || a.getModularUI() != mui || mui.getElementById("a") != a) {
            helper.m_177284_("a reordered child was detached");
            return;
        }

        // an order missing a child must be refused, and the refused call leaves the children as
        // they were
        try {
            // Leaves out c, so the list is shorter than the children.
            root.reorderChildren(List.of(a, b));
            helper.m_177284_("accepted an order missing a child");
            return;
        } catch (IllegalArgumentException expected) {
            // expected
        }
        // ...and so must an order listing a child twice
        try {
            // The same size as the children, so only the duplicate can make the call refuse it.
            root.reorderChildren(List.of(a, a, b));
            helper.m_177284_("accepted a child listed twice");
            return;
        } catch (IllegalArgumentException expected) {
            // expected
        }
        // Checked once after both refusals, so either refused call changing the order fails here.
        if (!root.getChildren().equals(List.of(c, a, b))) {
            helper.m_177284_("a refused order changed the children: " + root.getChildren());
            return;
        }

        helper.m_177412_();
    }

    /**
     * A plain element is its own content host, while a scroller view reports its view container
     * through {@link UIElement#getContentHost}.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void contentHostIsWhereChildrenGo(GameTestHelper helper) {
        var plain = new UIElement();
        if (plain.getContentHost() != plain) {
            helper.m_177284_("a plain element's content host is not itself");
            return;
        }

        var scroller = new ScrollerView();
        // Compared by identity with the scroller's own view container field.
        if (scroller.getContentHost() != scroller.viewContainer) {
            helper.m_177284_("a scroller view's content host is not its view container");
            return;
        }

        helper.m_177412_();
    }

}
