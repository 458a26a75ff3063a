package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Something drawn into a rectangle of GUI px, such as an element's background.
 */
public interface IGuiTexture {

    void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, float width, float height, float partialTicks);

    /** Fills a rectangle at fractional GUI coordinates (a unit quad scaled by the pose). */
    static void fill(GuiGraphics graphics, float x, float y, float width, float height, int argb) {
        if (width <= 0 || height <= 0 || argb >>> 24 == 0) return;
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(width, height, 1f);
        graphics.m_280509_(0, 0, 1, 1, argb);
        pose.m_85849_();
    }
}
