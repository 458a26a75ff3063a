// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer (a stand-in, not the game's code).
// Takes vertices of a position and a colour, one call each, ended by endVertex.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** endVertex */
    void m_5752_();
}
