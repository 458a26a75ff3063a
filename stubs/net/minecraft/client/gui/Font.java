// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (a stand-in, not the game's code).
// Every character advances 6 px; GuiGraphics draws each as a filled block.
package net.minecraft.client.gui;

public class Font {
    /** lineHeight */
    public final int f_92712_ = 9;

    /** width */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }
}
