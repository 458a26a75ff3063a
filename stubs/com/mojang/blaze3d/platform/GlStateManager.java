// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.GlStateManager (a stand-in, not the game's code).
// Each call goes straight to GL; no state is cached.
package com.mojang.blaze3d.platform;

import static org.lwjgl.opengl.GL32C.*;

/**
 * No call here checks for the render thread, whereas the game's GlStateManager asserts it before
 * touching GL.
 */
public class GlStateManager {
    public static void _glBindBuffer(int target, int buffer) { glBindBuffer(target, buffer); }
    public static void _glBindFramebuffer(int target, int framebuffer) { glBindFramebuffer(target, framebuffer); }
    public static void _glBindVertexArray(int array) { glBindVertexArray(array); }
    public static void _glUseProgram(int program) { glUseProgram(program); }
    public static int _getActiveTexture() { return glGetInteger(GL_ACTIVE_TEXTURE); }
    public static void _activeTexture(int texture) { glActiveTexture(texture); }
    public static void _bindTexture(int texture) { glBindTexture(GL_TEXTURE_2D, texture); }
    public static void _pixelStore(int name, int value) { glPixelStorei(name, value); }
    public static void _colorMask(boolean r, boolean g, boolean b, boolean a) { glColorMask(r, g, b, a); }
    public static void _viewport(int x, int y, int width, int height) { glViewport(x, y, width, height); }
    public static void _enableBlend() { glEnable(GL_BLEND); }
    public static void _disableBlend() { glDisable(GL_BLEND); }
    public static void _enableCull() { glEnable(GL_CULL_FACE); }
    public static void _disableCull() { glDisable(GL_CULL_FACE); }
    public static void _enableScissorTest() { glEnable(GL_SCISSOR_TEST); }
    public static void _disableScissorTest() { glDisable(GL_SCISSOR_TEST); }
}
