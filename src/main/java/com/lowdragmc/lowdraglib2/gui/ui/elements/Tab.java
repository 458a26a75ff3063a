/*
 * Shows a padded text label as a tab header. setSelected swaps the background between two textures
 * shared by all tabs. The constructor calls it with false, so a new tab starts unlit.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.network.chat.Component;

/**
 * A tab header showing its label, lit while selected.
 */
public class Tab extends UIElement {
    private static final IGuiTexture NORMAL = new ColorRectTexture(0xFF2B2D33), SELECTED = new ColorRectTexture(0xFF3F5A80);

    public Tab(Component label) {
        layout(l -> l.paddingAll(3));
        addChild(new TextElement().setText(label));
        setSelected(false);
    }

    public Tab setSelected(boolean selected) {
        // The selected state is not stored anywhere. Only the background reflects it.
        style(s -> s.backgroundTexture(selected ? SELECTED : NORMAL));
        return this;
    }
}
