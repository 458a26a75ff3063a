// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderBuffers (a stand-in, not the game's code).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
