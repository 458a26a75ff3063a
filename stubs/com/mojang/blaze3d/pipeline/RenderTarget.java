// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.pipeline.RenderTarget (a stand-in, not the game's code).
// A GL framebuffer with an RGBA8 colour texture and, when asked, a depth buffer.
package com.mojang.blaze3d.pipeline;

import static org.lwjgl.opengl.GL32C.*;

public abstract class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    /** frameBufferId */
    public int f_83920_ = -1;
    private final boolean useDepth;
    private int colorTextureId = -1, depthBufferId = -1;

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    /** resize: remakes the buffers at the new size. */
    public void m_83941_(int width, int height, boolean clearError) {
        // In this stub clearError is ignored and the new buffers are left uncleared, whereas the
        // game's resize clears them after creating them.
        m_83930_();
        f_83915_ = width;
        f_83916_ = height;
        f_83920_ = glGenFramebuffers();
        colorTextureId = glGenTextures();
        glBindTexture(GL_TEXTURE_2D, colorTextureId);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, 0L);
        glBindTexture(GL_TEXTURE_2D, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, f_83920_);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            // Depth is a renderbuffer in this stub, whereas the game attaches a depth texture.
            depthBufferId = glGenRenderbuffers();
            glBindRenderbuffer(GL_RENDERBUFFER, depthBufferId);
            glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, width, height);
            glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, depthBufferId);
        }
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Framebuffer incomplete: " + status);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /** getColorTextureId */
    public int m_83975_() { return colorTextureId; }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
        glBindFramebuffer(GL_FRAMEBUFFER, f_83920_);
        if (setViewport) glViewport(0, 0, f_83915_, f_83916_);
    }

    /** destroyBuffers */
    public void m_83930_() {
        if (depthBufferId > -1) glDeleteRenderbuffers(depthBufferId);
        if (colorTextureId > -1) glDeleteTextures(colorTextureId);
        if (f_83920_ > -1) {
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            glDeleteFramebuffers(f_83920_);
        }
        depthBufferId = colorTextureId = f_83920_ = -1;
    }
}
