package com.lowdragmc.lowdraglib2.gui.ui.window;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL32C.*;

import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;

/**
 * A {@link ModularUI} in an OS window of its own: a GLFW window whose GL context is made with the
 * game window's attributes and shares its objects, a surface the UI is drawn into at the window's
 * own GUI scale and then shown in the window, and the window's own input. The
 * {@link OsWindowManager} drives it every frame.
 */
public class ModularUIWindow {
    /** Client API, creation API, version major and minor, profile and forward compatibility. */
    private static final int[] CONTEXT = {GLFW_CLIENT_API, GLFW_CONTEXT_CREATION_API, GLFW_CONTEXT_VERSION_MAJOR,
            GLFW_CONTEXT_VERSION_MINOR, GLFW_OPENGL_PROFILE, GLFW_OPENGL_FORWARD_COMPAT};

    private final ModularUI modularUI;
    private final String title;
    private final int x, y, width, height;
    @Nullable
    private OsWindow window;
    @Nullable
    private Surface surface;
    private GLCapabilities capabilities;
    private int readFramebuffer;
    private double mouseX, mouseY;
    private int activeButton = -1;
    private boolean open;
    private int guiScaleSetting = -1;

    /** A window at a place on the screen, in screen pixels. */
    public ModularUIWindow(ModularUI modularUI, String title, int x, int y, int width, int height) {
        this.modularUI = modularUI;
        this.title = title;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public ModularUI getModularUI() {
        return modularUI;
    }

    public boolean isOpen() {
        return open;
    }

    /** The OS window; null before it opens. */
    public OsWindow window() {
        return window;
    }

    /** What the UI was last drawn into; null before the first frame. */
    @Nullable
    public Surface surface() {
        return surface;
    }

    /** The scale asked for: -1 follows the game, 0 is the largest that fits, n a fixed one. */
    public int getGuiScaleSetting() {
        return guiScaleSetting;
    }

    public void setGuiScaleSetting(int guiScaleSetting) {
        this.guiScaleSetting = guiScaleSetting;
    }

    /**
     * The scale drawn at: the game's when following it, else the asked one lowered to the largest
     * whose UI is at least 320x240 (never below 1).
     */
    public double getGuiScale() {
        int setting = guiScaleSetting;
        if (setting < 0) return Minecraft.m_91087_().m_91268_().m_85449_();
        int fit = surface == null ? 1 : Math.max(1, Math.min(surface.f_83915_ / 320, surface.f_83916_ / 240));
        return setting == 0 ? fit : Math.min(setting, fit);
    }

    /** Opens the window, sharing the game window's GL objects, and hands it to the manager. */
    public void open() {
        long game = Minecraft.m_91087_().m_91268_().m_85439_();
        var gameCapabilities = GL.getCapabilities();
        glfwDefaultWindowHints();
        for (int attribute : CONTEXT) glfwWindowHint(attribute, glfwGetWindowAttrib(game, attribute));
        long handle = glfwCreateWindow(width, height, title, 0L, game);
        if (handle == 0L) throw new IllegalStateException("Could not open the window " + title);
        glfwSetWindowPos(handle, x, y);
        glfwMakeContextCurrent(handle);
        capabilities = GL.createCapabilities();
        glfwSwapInterval(0);
        readFramebuffer = glGenFramebuffers();
        glfwMakeContextCurrent(game);
        GL.setCapabilities(gameCapabilities);
        glfwSetCursorPosCallback(handle, (w, x, y) -> onCursorPos(x, y));
        glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> onMouseButton(button, action, mods));
        glfwSetScrollCallback(handle, (w, x, y) -> guard(() -> modularUI.mouseScrolled(guiX(mouseX), guiY(mouseY), y)));
        glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        glfwSetCharModsCallback(handle, (w, codePoint, mods) -> onChar(codePoint, mods));
        window = new OsWindow(handle);
        open = true;
        OsWindowManager.add(this);
    }

    /** The window's close button: closes it. */
    protected void onCloseRequest() {
        close();
    }

    /** Closes the window and tears its UI down, unless another host took the UI over. */
    public void close() {
        if (!open) return;
        open = false;
        modularUI.onRemoved();
        if (surface != null) surface.m_83930_();
        OsWindowManager.remove(this, window.handle());
    }

    /** Draws the UI into the surface at the window's scale and shows it in the window. */
    public void render(float partialTick) {
        if (!open) return;
        long handle = window.handle();
        if (glfwWindowShouldClose(handle)) {
            onCloseRequest();
            return;
        }
        int[] w = new int[1], h = new int[1];
        glfwGetFramebufferSize(handle, w, h);
        if (w[0] <= 0 || h[0] <= 0) return;
        if (surface == null) surface = new Surface(w[0], h[0]);
        else if (surface.f_83915_ != w[0] || surface.f_83916_ != h[0]) surface.m_83941_(w[0], h[0], Minecraft.f_91002_);
        double scale = getGuiScale();
        int guiWidth = Mth.m_14165_(w[0] / scale), guiHeight = Mth.m_14165_(h[0] / scale);
        if (guiWidth != modularUI.getScreenWidth() || guiHeight != modularUI.getScreenHeight() || !modularUI.isLaidOut()) {
            modularUI.init(guiWidth, guiHeight);
        }
        var mc = Minecraft.m_91087_();
        surface.m_83947_(true);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, guiWidth, guiHeight, 0, 1000, 21000), VertexSorting.f_276633_);
        var modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_252880_(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();
        try {
            var graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            modularUI.render(graphics, (int) guiX(mouseX), (int) guiY(mouseY), partialTick);
            graphics.m_280262_();
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
        glFlush();
        var gameCapabilities = GL.getCapabilities();
        glfwMakeContextCurrent(handle);
        GL.setCapabilities(capabilities);
        try {
            glBindFramebuffer(GL_READ_FRAMEBUFFER, readFramebuffer);
            glFramebufferTexture2D(GL_READ_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, surface.m_83975_(), 0);
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, 0);
            glBlitFramebuffer(0, 0, w[0], h[0], 0, 0, w[0], h[0], GL_COLOR_BUFFER_BIT, GL_NEAREST);
            glfwSwapBuffers(handle);
        } finally {
            glfwMakeContextCurrent(mc.m_91268_().m_85439_());
            GL.setCapabilities(gameCapabilities);
        }
    }

    // ----- the window's input, in window pixels, as its GLFW callbacks give it -----

    public void onCursorPos(double x, double y) {
        double dx = guiX(x) - guiX(mouseX), dy = guiY(y) - guiY(mouseY);
        mouseX = x;
        mouseY = y;
        guard(() -> {
            modularUI.mouseMove(guiX(x), guiY(y));
            if (activeButton != -1) modularUI.mouseDragged(guiX(x), guiY(y), activeButton, dx, dy);
        });
    }

    public void onMouseButton(int button, int action, int mods) {
        activeButton = action == GLFW_PRESS ? button : -1;
        guard(() -> {
            if (action == GLFW_PRESS) modularUI.mouseDown(guiX(mouseX), guiY(mouseY), button);
            else modularUI.mouseUp(guiX(mouseX), guiY(mouseY), button);
        });
    }

    public void onKey(int key, int scancode, int action, int mods) {
        if (action != GLFW_RELEASE) guard(() -> modularUI.keyDown(key, scancode, mods));
    }

    public void onChar(int codePoint, int mods) {
        guard(() -> {
            for (char c : Character.toChars(codePoint)) modularUI.charTyped(c, mods);
        });
    }

    private double guiX(double x) {
        return surface == null ? 0 : x * modularUI.getScreenWidth() / surface.f_83915_;
    }

    private double guiY(double y) {
        return surface == null ? 0 : y * modularUI.getScreenHeight() / surface.f_83916_;
    }

    /** Runs input on an open, drawn window; what it throws is counted as the window's failure. */
    private void guard(Runnable input) {
        if (!open || surface == null) return;
        try {
            input.run();
        } catch (Throwable t) {
            OsWindowManager.failed(this, t);
        }
    }

    /** The OS window. */
    public record OsWindow(long handle) {
        public void setSize(int width, int height) {
            glfwSetWindowSize(handle, width, height);
        }
    }

    /** What the window's UI is drawn into, at the window's framebuffer size. */
    public static final class Surface extends TextureTarget {
        Surface(int width, int height) {
            super(width, height, true, Minecraft.f_91002_);
        }

        public int framebufferWidth() {
            return f_83915_;
        }

        public int framebufferHeight() {
            return f_83916_;
        }
    }
}
