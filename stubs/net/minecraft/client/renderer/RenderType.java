// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (a stand-in, not the game's code).
// The chunk layers blocks draw in. Setting one up sets the block shader (position and colour, drawn with the
// model-view and projection matrices) and the depth test; the translucent layer also blends.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;

public class RenderType {
    private static final VertexFormat BLOCK = new VertexFormat();
    private static final RenderType SOLID = new RenderType(false);
    /** solid, cutout mipped, cutout, translucent */
    private static final List<RenderType> CHUNK_LAYERS = List.of(SOLID, new RenderType(false), new RenderType(false), new RenderType(true));
    private static ShaderInstance blockShader;
    private final boolean translucent;

    private RenderType(boolean translucent) {
        this.translucent = translucent;
    }

    /** solid */
    public static RenderType m_110451_() { return SOLID; }

    /** chunkBufferLayers */
    public static List<RenderType> m_110506_() { return CHUNK_LAYERS; }

    /** format */
    public VertexFormat m_110508_() { return BLOCK; }

    /** mode */
    public VertexFormat.Mode m_173186_() { return VertexFormat.Mode.QUADS; }

    /** setupRenderState */
    public void m_110185_() {
        RenderSystem.setShader(RenderType::blockShader);
        glEnable(GL_DEPTH_TEST);
        glDepthFunc(GL_LEQUAL);
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    /** clearRenderState */
    public void m_110188_() {
        glDisable(GL_DEPTH_TEST);
        if (translucent) RenderSystem.disableBlend();
    }

    private static ShaderInstance blockShader() {
        if (blockShader == null) blockShader = new ShaderInstance(
                "#version 150\nin vec3 Position; in vec4 Color; uniform mat4 ModelViewMat; uniform mat4 ProjMat; out vec4 color;\n"
                        + "void main() { gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0); color = Color; }",
                "#version 150\nin vec4 color; out vec4 fragColor;\nvoid main() { fragColor = color; }");
        return blockShader;
    }
}
