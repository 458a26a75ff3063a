// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (a stand-in, not the game's code).
// GuiGraphics draws through its own quad batch, so the buffer source carries nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}
