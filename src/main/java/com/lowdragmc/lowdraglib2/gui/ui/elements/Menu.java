package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import org.jetbrains.annotations.Nullable;

/**
 * A popup menu of rows, each labelled by a {@link TextElement}: branch rows (class
 * {@code __menu_branch-node__}) open their submenu beside them while hovered, leaf rows (class
 * {@code __menu_leaf-node__}) run their action when clicked and close the whole menu. An open
 * menu holds the focus and closes when the focus goes elsewhere.
 */
public class Menu extends UIElement {
    /** The marker classes of branch and leaf rows. */
    public static final String BRANCH = "__menu_branch-node__", LEAF = "__menu_leaf-node__";
    static final IGuiTexture BACKGROUND = new SDFRectTexture()
            .setRadius(2).setStroke(1).setColor(0xFF26282E).setBorderColor(0xFF5A5E68);

    private Menu top = this;
    @Nullable
    private Row openRow;
    @Nullable
    private UIElement returnFocus;

    /** An empty menu; add rows, then open it. */
    public Menu() {
        layout(l -> l.positionType(TaffyPosition.ABSOLUTE).paddingAll(2));
        style(s -> s.backgroundTexture(BACKGROUND));
        addEventListener("focusOut", e -> {
            if (e.target == this) close();
        });
    }

    /** Adds a row labelled by the translation key that, when clicked, closes the menu and runs the action. */
    public Menu leaf(String key, Runnable action) {
        addChild(new Row(key, LEAF, null).addEventListener("click", e -> {
            e.stopPropagation();
            if (e.button != 0) return;
            top.close();
            action.run();
        }));
        return this;
    }

    /** Adds a row labelled by the translation key whose submenu, filled by the builder each time, opens on hover. */
    public Menu branch(String key, Consumer<Menu> submenu) {
        addChild(new Row(key, BRANCH, submenu));
        return this;
    }

    /** Shows the menu at a GUI point on top of the UI and gives it the focus. */
    public Menu openAt(ModularUI ui, float x, float y) {
        var root = ui.ui.rootElement;
        layout(l -> l.left(x - root.getPositionX()).top(y - root.getPositionY()));
        focusable = true;
        root.addChild(this);
        returnFocus = ui.getFocusedElement();
        ui.requestFocus(this);
        return this;
    }

    /** Closes the menu with its submenus; focus it held goes back to what had it before the menu opened. */
    public void close() {
        var ui = getModularUI();
        var parent = getParent();
        if (ui == null || parent == null) return;
        var focused = ui.getFocusedElement();
        boolean held = focused != null && focused.getStructurePath().contains(this);
        parent.removeChild(this);
        if (held && returnFocus != null && returnFocus.getModularUI() == ui) ui.requestFocus(returnFocus);
    }

    /** Opens the row's submenu, closing the one open before. */
    private void hover(Row row) {
        if (openRow == row) return;
        if (openRow != null && openRow.submenu != null) openRow.submenu.close();
        openRow = null;
        if (row.fill == null) return;
        var sub = new Menu();
        sub.top = top;
        row.fill.accept(sub);
        sub.layout(l -> l.left(row.getSizeWidth() + 2).top(-2));
        row.submenu = sub;
        row.addChild(sub);
        openRow = row;
    }

    private class Row extends UIElement {
        @Nullable
        final Consumer<Menu> fill;
        @Nullable
        Menu submenu;

        Row(String key, String marker, @Nullable Consumer<Menu> fill) {
            this.fill = fill;
            addClass(marker);
            layout(l -> l.flexDirection(FlexDirection.ROW).justifyContent(AlignContent.SPACE_BETWEEN).gapAll(8).paddingAll(2));
            addChild(new TextElement().setText(Component.m_237115_(key)));
            if (fill != null) addChild(new TextElement().setText(">"));
            addEventListener("mouseEnter", e -> hover(this));
        }

        @Override
        protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (isMouseOver(mouseX, mouseY) || submenu != null && submenu.getParent() == this) {
                IGuiTexture.fill(graphics, getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight(), 0x30FFFFFF);
            }
        }
    }
}
