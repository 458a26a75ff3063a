// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance (a stand-in, not the game's code).
// A GL program from two GLSL sources, with the attributes Position (0), Color (1) and UV (2) bound.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL32C.*;

public class ShaderInstance {
    private final int program = glCreateProgram();

    public ShaderInstance(String vertex, String fragment) {
        for (var source : new String[]{vertex, fragment}) {
            int shader = glCreateShader(source == vertex ? GL_VERTEX_SHADER : GL_FRAGMENT_SHADER);
            glShaderSource(shader, source);
            glCompileShader(shader);
            if (glGetShaderi(shader, GL_COMPILE_STATUS) == 0) throw new IllegalStateException(glGetShaderInfoLog(shader));
            glAttachShader(program, shader);
            glDeleteShader(shader);
        }
        glBindAttribLocation(program, 0, "Position");
        glBindAttribLocation(program, 1, "Color");
        glBindAttribLocation(program, 2, "UV");
        glBindFragDataLocation(program, 0, "fragColor");
        glLinkProgram(program);
        if (glGetProgrami(program, GL_LINK_STATUS) == 0) throw new IllegalStateException(glGetProgramInfoLog(program));
    }

    /** getId */
    public int m_108943_() { return program; }
}
