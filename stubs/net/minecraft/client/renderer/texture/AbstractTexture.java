// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.AbstractTexture (a stand-in, not the game's code).
package net.minecraft.client.renderer.texture;

import static org.lwjgl.opengl.GL32C.*;

public abstract class AbstractTexture implements AutoCloseable {
    private int id = -1;
    private boolean blur;

    /** setFilter: linear or nearest, taken when the GL texture is made (the stand-in makes no mipmaps) */
    public void m_117960_(boolean blur, boolean mipmap) { this.blur = blur; }

    /** getId: the GL texture, made on first use */
    public int m_117963_() {
        if (id == -1) {
            id = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, id);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, blur ? GL_LINEAR : GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, blur ? GL_LINEAR : GL_NEAREST);
            upload();
        }
        return id;
    }

    /** Fills the bound texture; called once when the GL texture is made. */
    protected abstract void upload();

    @Override
    public void close() {
        if (id != -1) glDeleteTextures(id);
        id = -1;
    }
}
