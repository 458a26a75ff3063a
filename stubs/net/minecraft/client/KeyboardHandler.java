// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyboardHandler (a stand-in, not the game's code).
// GLFW key and char callbacks of the game window go to the current screen; repeats count as presses.
package net.minecraft.client;

import static org.lwjgl.glfw.GLFW.*;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** setup: installs the window's callbacks */
    public void m_90887_(long window) {
        glfwSetKeyCallback(window, this::m_90893_);
        glfwSetCharModsCallback(window, this::m_90889_);
    }

    /** keyPress: keyPressed on press or repeat, keyReleased on release */
    public void m_90893_(long window, int key, int scancode, int action, int mods) {
        var screen = minecraft.f_91080_;
        if (screen == null) return;
        if (action == GLFW_RELEASE) screen.m_7920_(key, scancode, mods);
        else screen.m_7933_(key, scancode, mods);
    }

    /** charTyped: each UTF-16 unit of the code point */
    public void m_90889_(long window, int codePoint, int mods) {
        var screen = minecraft.f_91080_;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.m_5534_(c, mods);
    }
}
