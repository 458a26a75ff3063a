/*
 * Provides an on/off toggle, off at first. A "click" listener flips the value. Drawing reuses one
 * SDFRectTexture twice: first as a fully rounded track coloured by the state, then as a light
 * square knob inset by 1 px at the track's left or right end.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.client.gui.GuiGraphics;

/**
 * An on/off toggle, off at first; a click flips it.
 */
public class Switch extends UIElement {
    private final SDFRectTexture shape = new SDFRectTexture();
    private boolean value;

    public Switch() {
        layout(l -> l.width(24).height(12));
        addEventListener("click", e -> value = !value);
    }

    public Boolean getValue() {
        return value;
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float x = getPositionX(), y = getPositionY(), w = getSizeWidth(), h = getSizeHeight();
        // A radius of half the height gives the track round ends.
        shape.setRadius(h / 2).setColor(value ? 0xFF3C9A5A : 0xFF50545C)
                .draw(graphics, mouseX, mouseY, x, y, w, h, partialTick);
        // With w 24 and h 12, the 10 px knob sits at x+13 when on and at x+1 when off. The radius
        // set for the track still applies here.
        shape.setColor(0xFFF0F0F0).draw(graphics, mouseX, mouseY, x + (value ? w - h : 0) + 1, y + 1, h - 2, h - 2, partialTick);
    }
}
