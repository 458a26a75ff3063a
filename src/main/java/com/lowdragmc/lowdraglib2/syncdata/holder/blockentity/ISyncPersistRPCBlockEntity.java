package com.lowdragmc.lowdraglib2.syncdata.holder.blockentity;

import com.lowdragmc.lowdraglib2.async.AsyncThreadData;
import com.lowdragmc.lowdraglib2.async.IAsyncLogic;
import com.lowdragmc.lowdraglib2.syncdata.holder.IPersistManagedHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

/**
 * A block entity whose managed fields sync and persist. While it is loaded in a server level, the
 * async thread looks for its changes every period.
 */
public interface ISyncPersistRPCBlockEntity extends ISyncBlockEntity, IPersistManagedHolder, IAsyncLogic, IForgeBlockEntity {
    default boolean isAsyncValid() {
        return getSelf().m_58904_() instanceof ServerLevel && !getSelf().m_58901_();
    }

    /**
     * A removed block entity detaches itself here, as removal has no hook an interface can take.
     */
    @Override
    default void asyncTick(long periodID) {
        if (getSelf().m_58901_()) {
            onChunkUnloaded();
        } else if (isAsyncValid()) {
            sync(false);
        }
    }

    /**
     * Inside an async period, notices are coalesced into one {@code setChanged()} per period on
     * the server thread; anywhere else it is called at once.
     */
    @Override
    default void notifyPersistence() {
        var self = getSelf();
        if (AsyncThreadData.periodTask(self, () -> server -> self.m_6596_()) == null) {
            self.m_6596_();
        }
    }

    /** A client copy that a chunk brings starts from the synced fields in the update tag it came with. */
    @Override
    default void handleUpdateTag(CompoundTag tag) {
        deserializeInitialData(getSelf().m_58904_().m_9598_(), tag);
    }

    @Override
    default void onLoad() {
        if (getSelf().m_58904_() instanceof ServerLevel level) {
            AsyncThreadData.getOrCreate(level).addAsyncLogic(this);
        }
    }

    @Override
    default void onChunkUnloaded() {
        if (getSelf().m_58904_() instanceof ServerLevel level) {
            AsyncThreadData.getOrCreate(level).removeAsyncLogic(this);
        }
    }
}
