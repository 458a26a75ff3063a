package com.lowdragmc.lowdraglib2.syncdata.holder.blockentity;

import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;
import com.lowdragmc.lowdraglib2.syncdata.holder.ISyncMangedHolder;

import java.util.BitSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A block entity whose managed fields sync to the clients tracking its chunk.
 */
public interface ISyncBlockEntity extends ISyncMangedHolder {
    default BlockEntity getSelf() {
        return (BlockEntity) this;
    }

    @Override
    default ServerLevel getServerLevel() {
        return (ServerLevel) getSelf().m_58904_();
    }

    @Override
    default ChunkPos getTrackingPos() {
        return new ChunkPos(getSelf().m_58899_());
    }

    /**
     * Needs no level, so it also works for a block entity not placed in one.
     */
    @Override
    default SPacketAutoSyncBlockEntity createSyncPacket(BitSet changedFields, byte[] updateData, CompoundTag extraData) {
        return new SPacketAutoSyncBlockEntity(getSelf().m_58899_(), getSelf().m_58903_(), changedFields, updateData, extraData);
    }
}
