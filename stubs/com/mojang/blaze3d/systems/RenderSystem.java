// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem (a stand-in, not the game's code).
// Holds the projection and model-view matrices GuiGraphics draws with; state calls go straight to GL.
package com.mojang.blaze3d.systems;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f projection = new Matrix4f(), savedProjection = projection, modelView = new Matrix4f();
    private static Thread renderThread;
    private static ShaderInstance shader;

    /** Marks the calling thread as the render thread. */
    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projection = new Matrix4f(matrix); }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static void backupProjectionMatrix() { savedProjection = projection; }
    public static void restoreProjectionMatrix() { projection = savedProjection; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static PoseStack getModelViewStack() { return modelViewStack; }
    /** Takes the model-view stack's top as the matrix drawing uses. */
    public static void applyModelViewMatrix() { modelView = new Matrix4f(modelViewStack.m_85850_().m_252922_()); }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    public static void enableBlend() { glEnable(GL_BLEND); }
    public static void disableBlend() { glDisable(GL_BLEND); }
    public static void defaultBlendFunc() { glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO); }
    public static void clearDepth(double depth) { glClearDepth(depth); }
    public static void clear(int mask, boolean checkError) { glClear(mask); }
}
