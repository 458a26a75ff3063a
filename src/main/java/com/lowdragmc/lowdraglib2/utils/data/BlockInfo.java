package com.lowdragmc.lowdraglib2.utils.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block to place in a virtual level.
 */
public class BlockInfo {
    private final BlockState blockState;

    public BlockInfo(BlockState blockState) {
        this.blockState = blockState;
    }

    /** The block's default state. */
    public static BlockInfo fromBlock(Block block) {
        return new BlockInfo(block.m_49966_());
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
