// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (a stand-in, not the game's code).
// The chunk layers blocks draw in: only the solid one, as every stand-in block is opaque. Setting it up sets the
// block shader (position and colour, drawn with the model-view and projection matrices) and the depth test.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;

public class RenderType {
    private static final VertexFormat BLOCK = new VertexFormat();
    private static final RenderType SOLID = new RenderType();
    private static ShaderInstance blockShader;

    /** solid */
    public static RenderType m_110451_() { return SOLID; }

    /** chunkBufferLayers */
    public static List<RenderType> m_110506_() { return List.of(SOLID); }

    /** format */
    public VertexFormat m_110508_() { return BLOCK; }

    /** mode */
    public VertexFormat.Mode m_173186_() { return VertexFormat.Mode.QUADS; }

    /** setupRenderState */
    public void m_110185_() {
        RenderSystem.setShader(RenderType::blockShader);
        glEnable(GL_DEPTH_TEST);
        glDepthFunc(GL_LEQUAL);
    }

    /** clearRenderState */
    public void m_110188_() { glDisable(GL_DEPTH_TEST); }

    private static ShaderInstance blockShader() {
        if (blockShader == null) blockShader = new ShaderInstance(
                "#version 150\nin vec3 Position; in vec4 Color; uniform mat4 ModelViewMat; uniform mat4 ProjMat; out vec4 color;\n"
                        + "void main() { gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0); color = Color; }",
                "#version 150\nin vec4 color; out vec4 fragColor;\nvoid main() { fragColor = color; }");
        return blockShader;
    }
}
