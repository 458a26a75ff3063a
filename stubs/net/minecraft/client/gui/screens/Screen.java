// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (a stand-in, not the game's code).
// A base screen with no widgets of its own: its input handlers do nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** minecraft */
    protected Minecraft f_96541_;

    protected Screen(Component title) { }

    /** init(Minecraft, int, int) */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96543_ = width;
        f_96544_ = height;
        m_7856_();
    }

    /** init */
    protected void m_7856_() { }
    /** render */
    public void m_6305_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
    /** removed */
    public void m_7861_() { }
    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }
    /** mouseMoved */
    public void m_94757_(double mouseX, double mouseY) { }
    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    /** keyReleased */
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) { return false; }
    /** charTyped */
    public boolean m_5534_(char codePoint, int modifiers) { return false; }
}
