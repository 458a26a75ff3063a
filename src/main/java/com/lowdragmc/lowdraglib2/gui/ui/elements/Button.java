/*
 * Builds a button that shows centred text. The constructor sets the text alignment, an 18 px
 * height with 4 px padding, and a rounded background shared by every button. setOnClick adds a
 * "click" listener, and drawing lays a faint white wash over the box while it is hovered.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIEvent;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A clickable box with centred text.
 */
public class Button extends TextElement {
    private static final IGuiTexture BACKGROUND = new SDFRectTexture()
            .setRadius(3).setStroke(1).setColor(0xFF3C3F46).setBorderColor(0xFF5A5E68);

    public Button() {
        // Half the free width goes before the text: in a 60 px wide button, 20 px of text starts
        // 20 px in.
        textAlign = 0.5f;
        layout(l -> l.height(18).paddingAll(4));
        style(s -> s.backgroundTexture(BACKGROUND));
    }

    @Override
    public Button setText(String text) {
        // Calls the parent method and returns this same object typed as Button, so chained calls
        // can go on to setOnClick.
        super.setText(text);
        return this;
    }

    public Button setOnClick(Consumer<UIEvent> onClick) {
        addEventListener("click", onClick);
        return this;
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (isMouseOver(mouseX, mouseY)) {
            IGuiTexture.fill(graphics, getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight(), 0x20FFFFFF);
        }
        // The hover wash is filled before the parent draws the text, so the text sits on top of
        // it.
        super.drawContent(graphics, mouseX, mouseY, partialTick);
    }
}
