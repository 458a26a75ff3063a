/*
 * Fills its whole rectangle with one ARGB colour through IGuiTexture.fill, which draws nothing for
 * a non-positive size or zero alpha.
 */
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A rectangle of one colour.
 */
public class ColorRectTexture implements IGuiTexture {
    private final int color;

    public ColorRectTexture(int argb) {
        this.color = argb;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, float width, float height, float partialTicks) {
        IGuiTexture.fill(graphics, x, y, width, height, color);
    }
}
