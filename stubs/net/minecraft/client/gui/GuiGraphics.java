// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (a stand-in, not the game's code).
// Quads through one small shader (colour, or a registered texture times colour), moved by the pose on the
// CPU and by RenderSystem's projection and model view on the GPU, batched until the texture or scissor
// changes or flush. Blending is on while drawing. Text is one 5x7 block per character.
package net.minecraft.client.gui;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;

/**
 * Quad batches live in static fields that every instance shares, so a flush by one instance also
 * draws quads that another queued. The shader and its vertex layout are built on the first flush
 * that has vertices, and each flush then uploads the batch and restores the blend state it found.
 */
public class GuiGraphics {
    private static int program = -1, vao, vbo, texture;
    private static FloatBuffer vertices = BufferUtils.createFloatBuffer(9 * 6 * 256);
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /**
     * In this stub the buffer source is ignored; the game's GuiGraphics keeps it and draws text
     * and items through it.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; }
    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { quad(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), 0, 0, 0, 0, argb, 0); }

    /** blit: a part of a texture registered in the TextureManager; nothing when none is. */
    public void m_280163_(ResourceLocation id, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        var tex = minecraft.m_91097_().m_118506_(id);
        if (tex != null) quad(x, y, x + width, y + height, u / textureWidth, v / textureHeight, (u + width) / textureWidth, (v + height) / textureHeight, -1, tex.m_117963_());
    }

    /** drawString: returns the x after the text (no caller asks for a shadow, so none is drawn) */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        int[] chars = text.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            // In this stub each non-space character is a plain block and the shadow flag is
            // ignored, unlike the game, where Font draws glyphs and, when shadow is true, a darker
            // offset copy beneath them.
            if (!Character.isWhitespace(chars[i])) quad(x + i * 6, y + 1, x + i * 6 + 5, y + 8, 0, 0, 0, 0, argb, 0);
        }
        return x + font.m_92895_(text);
    }

    /** enableScissor: in GUI coordinates through the pose; nested areas intersect. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        var a = toFramebuffer(x1, y1);
        var b = toFramebuffer(x2, y2);
        int l = Math.round(Math.min(a.x, b.x)), r = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.min(a.y, b.y)), top = Math.round(Math.max(a.y, b.y));
        var outer = scissors.peek();
        if (outer != null) {
            l = Math.max(l, outer[0]);
            bottom = Math.max(bottom, outer[1]);
            r = Math.min(r, outer[0] + outer[2]);
            top = Math.min(top, outer[1] + outer[3]);
        }
        m_280262_();
        scissors.push(new int[]{l, bottom, Math.max(0, r - l), Math.max(0, top - bottom)});
        applyScissor();
    }

    /** disableScissor */
    public void m_280618_() {
        m_280262_();
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        var s = scissors.peek();
        if (s == null) glDisable(GL_SCISSOR_TEST);
        else {
            glEnable(GL_SCISSOR_TEST);
            glScissor(s[0], s[1], s[2], s[3]);
        }
    }

    /** A GUI point as framebuffer pixels of the current viewport (y up, as GL counts). */
    private Vector4f toFramebuffer(float x, float y) {
        var p = matrix().mul(pose.m_85850_().m_252922_()).transform(new Vector4f(x, y, 0, 1));
        int[] viewport = new int[4];
        glGetIntegerv(GL_VIEWPORT, viewport);
        return p.set(viewport[0] + (p.x / p.w + 1) / 2 * viewport[2], viewport[1] + (p.y / p.w + 1) / 2 * viewport[3], 0, 1);
    }

    private static Matrix4f matrix() {
        return new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
    }

    private void quad(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2, int argb, int tex) {
        if (tex != texture) m_280262_();
        texture = tex;
        if (vertices.remaining() < 54) vertices = BufferUtils.createFloatBuffer(vertices.capacity() * 2).put(vertices.flip());
        var m = pose.m_85850_().m_252922_();
        var p = new Vector4f();
        float[] corners = {x1, y1, u1, v1, x1, y2, u1, v2, x2, y2, u2, v2, x1, y1, u1, v1, x2, y2, u2, v2, x2, y1, u2, v1};
        for (int i = 0; i < 24; i += 4) {
            m.transform(p.set(corners[i], corners[i + 1], 0, 1));
            vertices.put(p.x).put(p.y).put(p.z).put(corners[i + 2]).put(corners[i + 3])
                    .put((argb >> 16 & 255) / 255f).put((argb >> 8 & 255) / 255f).put((argb & 255) / 255f).put((argb >>> 24) / 255f);
        }
    }

    /** flush: draws the batched quads */
    public void m_280262_() {
        if (vertices.position() == 0) return;
        if (program == -1) setup();
        boolean blend = glIsEnabled(GL_BLEND);
        glEnable(GL_BLEND);
        RenderSystem.defaultBlendFunc();
        glUseProgram(program);
        glUniformMatrix4fv(glGetUniformLocation(program, "Mat"), false, matrix().get(new float[16]));
        glUniform1i(glGetUniformLocation(program, "UseTex"), texture != 0 ? 1 : 0);
        glActiveTexture(GL_TEXTURE0);
        if (texture != 0) glBindTexture(GL_TEXTURE_2D, texture);
        glBindVertexArray(vao);
        glBindBuffer(GL_ARRAY_BUFFER, vbo);
        int count = vertices.position() / 9;
        glBufferData(GL_ARRAY_BUFFER, vertices.flip(), GL_STREAM_DRAW);
        glDrawArrays(GL_TRIANGLES, 0, count);
        vertices.clear();
        glBindVertexArray(0);
        glUseProgram(0);
        if (!blend) glDisable(GL_BLEND);
    }

    private static void setup() {
        program = new ShaderInstance("#version 150\nin vec3 Position; in vec2 UV; in vec4 Color; uniform mat4 Mat; out vec2 uv; out vec4 color;\n"
                + "void main() { gl_Position = Mat * vec4(Position, 1.0); uv = UV; color = Color; }",
                "#version 150\nin vec2 uv; in vec4 color; uniform sampler2D Tex; uniform int UseTex; out vec4 fragColor;\n"
                + "void main() { fragColor = UseTex != 0 ? texture(Tex, uv) * color : color; }").m_108943_();
        vao = glGenVertexArrays();
        vbo = glGenBuffers();
        glBindVertexArray(vao);
        glBindBuffer(GL_ARRAY_BUFFER, vbo);
        int[] sizes = {3, 4, 2}, offsets = {0, 20, 12};
        for (int i = 0; i < 3; i++) {
            glVertexAttribPointer(i, sizes[i], GL_FLOAT, false, 36, offsets[i]);
            glEnableVertexAttribArray(i);
        }
        glBindVertexArray(0);
    }
}
