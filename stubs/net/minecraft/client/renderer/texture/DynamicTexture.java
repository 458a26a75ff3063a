// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.DynamicTexture (a stand-in, not the game's code).
package net.minecraft.client.renderer.texture;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    /**
     * The game uploads at construction; this stub waits for the first getId.
     */
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    @Override
    protected void upload() {
        glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, pixels.m_84982_(), pixels.m_85084_(), 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels.m_85118_());
    }
}
