// Stand-in for Minecraft 1.20.1's net.minecraft.client.Screenshot (a stand-in, not the game's code).
package net.minecraft.client;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    /** takeScreenshot: the target's pixels, top row first, opaque as the game makes them */
    public static NativeImage m_92279_(RenderTarget target) {
        int w = target.f_83915_, h = target.f_83916_;
        int[] rows = new int[w * h];
        int previous = glGetInteger(GL_READ_FRAMEBUFFER_BINDING), pack = glGetInteger(GL_PACK_ALIGNMENT);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, target.f_83920_);
        glPixelStorei(GL_PACK_ALIGNMENT, 4);
        glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rows);
        glPixelStorei(GL_PACK_ALIGNMENT, pack);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, previous);
        var image = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.m_84988_(x, y, rows[(h - 1 - y) * w + x] | 0xFF000000);
        }
        return image;
    }
}
