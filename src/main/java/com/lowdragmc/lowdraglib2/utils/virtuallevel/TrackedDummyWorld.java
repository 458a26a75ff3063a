package com.lowdragmc.lowdraglib2.utils.virtuallevel;

import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * A level of its own, outside any server, holding the blocks put in it; what a scene shows.
 */
public class TrackedDummyWorld extends Level {
    public void addBlock(BlockPos pos, BlockInfo info) {
        m_7731_(pos, info.getBlockState(), 3);
    }

    /** None: nothing in a dummy world looks registries up. */
    @Override
    public RegistryAccess m_9598_() {
        return null;
    }

    /** None: a dummy world belongs to no server. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
