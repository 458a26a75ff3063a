// Stand-in for Minecraft 1.20.1's net.minecraft.client.MouseHandler (a stand-in, not the game's code).
// GLFW mouse callbacks of the game window land here and go to the current screen in GUI coordinates
// (window px * GUI size / framebuffer size).
package net.minecraft.client;

import static org.lwjgl.glfw.GLFW.*;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private int activeButton = -1;

    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** setup: installs the window's callbacks */
    public void m_91524_(long window) {
        glfwSetCursorPosCallback(window, this::m_91561_);
        glfwSetMouseButtonCallback(window, this::m_91530_);
        glfwSetScrollCallback(window, this::m_91526_);
    }

    /** onMove: mouseMoved, and mouseDragged while a button is held */
    public void m_91561_(long window, double x, double y) {
        var screen = minecraft.f_91080_;
        if (screen != null) {
            double sx = guiPerPixelX(), sy = guiPerPixelY();
            double gx = x * sx, gy = y * sy;
            screen.m_94757_(gx, gy);
            if (activeButton != -1) screen.m_7979_(gx, gy, activeButton, (x - xpos) * sx, (y - ypos) * sy);
        }
        xpos = x;
        ypos = y;
    }

    /** onPress: mouseClicked on GLFW_PRESS, mouseReleased on GLFW_RELEASE, at the current position */
    public void m_91530_(long window, int button, int action, int mods) {
        boolean press = action == GLFW_PRESS;
        activeButton = press ? button : -1;
        var screen = minecraft.f_91080_;
        if (screen == null) return;
        double x = xpos * guiPerPixelX(), y = ypos * guiPerPixelY();
        if (press) screen.m_6375_(x, y, button);
        else screen.m_6348_(x, y, button);
    }

    /** onScroll: mouseScrolled with the vertical offset */
    public void m_91526_(long window, double xOffset, double yOffset) {
        var screen = minecraft.f_91080_;
        if (screen != null && yOffset != 0) screen.m_6050_(xpos * guiPerPixelX(), ypos * guiPerPixelY(), yOffset);
    }

    /** xpos: window px */
    public double m_91589_() { return xpos; }
    /** ypos: window px */
    public double m_91594_() { return ypos; }
    private double guiPerPixelX() { return (double) minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85441_(); }
    private double guiPerPixelY() { return (double) minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85442_(); }
}
