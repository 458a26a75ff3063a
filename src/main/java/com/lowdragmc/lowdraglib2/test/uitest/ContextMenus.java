package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.uitest.ElementHandle;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

import net.minecraft.network.chat.Component;

/** Rows of the open menus, found by their marker class and the text of a translation key. */
final class ContextMenus {

    private ContextMenus() {}

    /** The one branch row showing the key's text. */
    static UIElement branch(TestContext ctx, String key) {
        return row(ctx, Menu.BRANCH, key);
    }

    /** The one leaf row showing the key's text. */
    static UIElement leaf(TestContext ctx, String key) {
        return row(ctx, Menu.LEAF, key);
    }

    private static UIElement row(TestContext ctx, String marker, String key) {
        String label = Component.m_237115_(key).getString();
        var rows = ctx.all("Menu ." + marker).stream().map(ElementHandle::element)
                .filter(row -> row.getChildren().stream().anyMatch(c -> c instanceof TextElement t && label.equals(t.getText().getString())))
                .toList();
        if (rows.size() != 1) throw new IllegalStateException("expected one menu row '" + label + "' but found " + rows.size());
        return rows.get(0);
    }
}
