// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexBuffer (a stand-in, not the game's code).
// A GL vertex array and buffer of triangles (position, colour), drawn with a shader's program.
package com.mojang.blaze3d.vertex;

import static org.lwjgl.opengl.GL32C.*;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private final int vertexArray = glGenVertexArrays(), buffer = glGenBuffers();
    private int count;

    public VertexBuffer(Usage usage) {
    }

    /** bind */
    public void m_85921_() { glBindVertexArray(vertexArray); }

    /** unbind */
    public static void m_85931_() { glBindVertexArray(0); }

    /** upload: into this buffer, which must be bound. */
    public void m_231221_(BufferBuilder.RenderedBuffer rendered) {
        glBindBuffer(GL_ARRAY_BUFFER, buffer);
        glBufferData(GL_ARRAY_BUFFER, rendered.vertices, GL_STATIC_DRAW);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, 28, 0);
        glVertexAttribPointer(1, 4, GL_FLOAT, false, 28, 12);
        glEnableVertexAttribArray(0);
        glEnableVertexAttribArray(1);
        count = rendered.vertices.length / 7;
    }

    /** drawWithShader: this buffer must be bound. */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        int program = shader.m_108943_();
        glUseProgram(program);
        glUniformMatrix4fv(glGetUniformLocation(program, "ModelViewMat"), false, modelView.get(new float[16]));
        glUniformMatrix4fv(glGetUniformLocation(program, "ProjMat"), false, projection.get(new float[16]));
        glDrawArrays(GL_TRIANGLES, 0, count);
        glUseProgram(0);
    }

    @Override
    public void close() {
        glDeleteBuffers(buffer);
        glDeleteVertexArrays(vertexArray);
    }

    public enum Usage {
        STATIC
    }
}
