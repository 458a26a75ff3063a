// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage (a stand-in, not the game's code).
// RGBA pixels held in an int array, packed as the game packs them (ABGR: red in the low byte).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** getWidth */
    public int m_84982_() { return width; }
    /** getHeight */
    public int m_85084_() { return height; }
    /** getPixelRGBA */
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    /** getPixelsRGBA: the pixels in row order from the top (the array itself). */
    public int[] m_85118_() { return pixels; }

    /** writeToFile: as PNG. */
    public void m_85056_(Path path) throws IOException {
        var image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            image.setRGB(i % width, i / width, p & 0xFF00FF00 | (p & 0xFF) << 16 | p >> 16 & 0xFF);
        }
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() {
    }
}
