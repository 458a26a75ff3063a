package com.lowdragmc.lowdraglib2.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The font the UI measures and draws text with. Only touched while rendering.
 */
public final class LDLibFonts {
    private LDLibFonts() {}

    public static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    /** Draws a line of text with its top left at a fractional GUI position. */
    public static void drawText(GuiGraphics graphics, Font font, Component text, float x, float y, int argb, boolean shadow) {
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        graphics.m_280056_(font, text.getString(), 0, 0, argb, shadow);
        pose.m_85849_();
    }
}
