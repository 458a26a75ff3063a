// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder (a stand-in, not the game's code).
// Gathers position and colour vertices in memory, on any thread; end turns each quad into two triangles.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class BufferBuilder implements VertexConsumer {
    private float[] data;
    private final float[] vertex = new float[7];
    private int size;

    public BufferBuilder(int capacity) { data = new float[Math.max(7, capacity / 4)]; }

    /** begin: only quads are drawn by the stand-ins. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { size = 0; }

    /** vertex */
    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        vertex[0] = (float) x;
        vertex[1] = (float) y;
        vertex[2] = (float) z;
        return this;
    }

    /** color */
    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        vertex[3] = r / 255f;
        vertex[4] = g / 255f;
        vertex[5] = b / 255f;
        vertex[6] = a / 255f;
        return this;
    }

    /** endVertex */
    @Override
    public void m_5752_() {
        if (size + 7 > data.length) data = Arrays.copyOf(data, data.length * 2);
        System.arraycopy(vertex, 0, data, size, 7);
        size += 7;
    }

    /** end: corners 0 1 2 and 0 2 3 of every quad. */
    public RenderedBuffer m_231175_() {
        int quads = size / 28;
        var triangles = new float[quads * 42];
        int[] order = {0, 1, 2, 0, 2, 3};
        for (int q = 0; q < quads; q++) {
            for (int i = 0; i < 6; i++) System.arraycopy(data, (q * 4 + order[i]) * 7, triangles, (q * 6 + i) * 7, 7);
        }
        size = 0;
        return new RenderedBuffer(triangles);
    }

    public static final class RenderedBuffer {
        /** x, y, z, r, g, b, a of each triangle corner */
        final float[] vertices;

        RenderedBuffer(float[] vertices) { this.vertices = vertices; }
    }
}
