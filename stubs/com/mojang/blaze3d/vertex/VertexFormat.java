// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormat (a stand-in, not the game's code).
// Every stand-in vertex is a position and a colour, so a format carries nothing but its draw mode.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
