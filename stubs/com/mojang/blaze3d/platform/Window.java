// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window (a stand-in, not the game's code).
// The GLFW window (GL 3.2 core, forward-compatible) with its framebuffer size and GUI scale.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import net.minecraft.util.Mth;
import org.lwjgl.opengl.GL;

public class Window {
    private final long window;
    private final int framebufferWidth, framebufferHeight;
    private int guiScaledWidth, guiScaledHeight;
    private double guiScale = 1;

    /** Opens the window and makes its context current; the stand-in's window keeps its size. */
    public Window(int width, int height, String title) {
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        window = glfwCreateWindow(width, height, title, 0L, 0L);
        if (window == 0L) throw new IllegalStateException("Could not create the GLFW window");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        glfwSwapInterval(0);
        int[] w = new int[1], h = new int[1];
        glfwGetFramebufferSize(window, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
    }

    /** getWindow: the GLFW handle */
    public long m_85439_() { return window; }

    /** calculateScale: the largest scale (up to the option, 0 = no limit) leaving at least 320x240 GUI pixels. */
    public int m_85385_(int option, boolean forceUnicode) {
        int scale = 1;
        while (scale != option && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) scale++;
        return scale;
    }

    /** setGuiScale */
    public void m_85378_(double scale) {
        guiScale = scale;
        guiScaledWidth = Mth.m_14165_(framebufferWidth / scale);
        guiScaledHeight = Mth.m_14165_(framebufferHeight / scale);
    }

    /** getGuiScale */
    public double m_85449_() { return guiScale; }
    /** getWidth: framebuffer width */
    public int m_85441_() { return framebufferWidth; }
    /** getHeight: framebuffer height */
    public int m_85442_() { return framebufferHeight; }
    /** getGuiScaledWidth */
    public int m_85445_() { return guiScaledWidth; }
    /** getGuiScaledHeight */
    public int m_85446_() { return guiScaledHeight; }
}
