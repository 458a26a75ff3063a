// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexSorting (a stand-in, not the game's code).
// Quads are drawn in submission order whatever the sorting.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** ORTHOGRAPHIC_Z */
    VertexSorting f_276633_ = new VertexSorting() {};
}
