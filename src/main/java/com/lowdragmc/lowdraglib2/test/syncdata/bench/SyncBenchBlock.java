/*
 * Defines the block placed in the world for the sync benchmark. Its only behaviour is to create a
 * fresh SyncBenchBlockEntity wherever it is placed, so the benched holders exist as real block
 * entities.
 */
package com.lowdragmc.lowdraglib2.test.syncdata.bench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The block hosting a {@link SyncBenchBlockEntity}, so the benched holders can live in the world.
 */
public class SyncBenchBlock extends Block implements EntityBlock {
    public static final SyncBenchBlock BLOCK = new SyncBenchBlock();

    private SyncBenchBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_155954_(2));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Returns a new entity on every call and never null, though the annotation allows null.
        return new SyncBenchBlockEntity(pos, state);
    }
}
