/*
 * A single block whose entity factory gives each placed block its own SyncTestBlockEntity for that
 * position and state.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block hosting a {@link SyncTestBlockEntity}.
 */
public class SyncTestBlock extends Block implements EntityBlock {
    /**
     * The only instance; the private constructor stops any other from being created.
     */
    public static final SyncTestBlock BLOCK = new SyncTestBlock();

    private SyncTestBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SyncTestBlockEntity(pos, state);
    }
}
