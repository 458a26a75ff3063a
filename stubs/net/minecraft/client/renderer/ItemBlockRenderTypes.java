// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ItemBlockRenderTypes (a stand-in, not the game's code).
// The stand-in blocks are plain opaque cubes, so each draws in the solid layer.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    /** getChunkRenderType */
    public static RenderType m_109282_(BlockState state) { return RenderType.m_110451_(); }
}
