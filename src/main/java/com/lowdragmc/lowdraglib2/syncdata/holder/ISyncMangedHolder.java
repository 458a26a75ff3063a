package com.lowdragmc.lowdraglib2.syncdata.holder;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.networking.LDLNetworking;
import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;
import com.lowdragmc.lowdraglib2.utils.ByteBufUtil;

import io.netty.buffer.Unpooled;

import java.util.BitSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * A managed holder on the server whose synced fields are sent to its client copies, which apply
 * them in {@link #handleSyncPacket}.
 */
public interface ISyncMangedHolder extends IManaged {

    default IManagedStorage getRootStorage() {
        return getSyncStorage();
    }

    ServerLevel getServerLevel();

    /** The chunk whose watchers get the updates; null sends to the whole level, unbatched. */
    @Nullable
    ChunkPos getTrackingPos();

    CustomPacketPayload createSyncPacket(BitSet changedFields, byte[] updateData, CompoundTag extraData);

    /** Extra data sent beside the changed fields. */
    default void writeCustomSyncData(HolderLookup.Provider provider, CompoundTag extra) {
    }

    /**
     * Polls the fields and sends those that changed and may be sent, in one packet, through the
     * batch of the running async period or at once. Changes in a chunk nobody watched at the last
     * send stay dirty. With {@code force}, every synced field is sent.
     */
    default void sync(boolean force) {
        var storage = getRootStorage();
        for (var field : storage.getNonLazyFields()) {
            field.update();
        }
        var fields = storage.getSyncFields();
        var changed = new BitSet();
        for (int i = 0; i < fields.length; i++) {
            if (force || fields[i].isReadyToSync()) changed.set(i);
        }
        if (changed.isEmpty() || SyncPacketBatch.deferUnwatched(this)) return;
        var data = ByteBufUtil.writeCustomData(buffer -> changed.stream().forEach(i -> fields[i].readSyncToStream(buffer)));
        changed.stream().forEach(i -> fields[i].clearSyncDirty());
        if (!SyncPacketBatch.offer(this, changed, data)) {
            var level = getServerLevel();
            var extra = new CompoundTag();
            writeCustomSyncData(level.m_9598_(), extra);
            LDLNetworking.sendToTracking(level, getTrackingPos(), createSyncPacket(changed, data, extra));
        }
    }

    /** Applies the changed fields in {@code data}, in ascending index order. Corrupt data throws. */
    default void handleSyncPacket(HolderLookup.Provider provider, BitSet changedFields, byte[] data, CompoundTag extra) {
        var fields = getRootStorage().getSyncFields();
        var buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        changedFields.stream().forEach(i -> fields[i].writeSyncFromStream(buffer));
    }

    /** All synced fields, for a client copy that starts from nothing. */
    default CompoundTag serializeInitialData(HolderLookup.Provider provider) {
        return (CompoundTag) IManagedStorage.encodeFields(getRootStorage().getSyncFields(), Platform.registryOps(NbtOps.f_128958_, provider));
    }

    default void deserializeInitialData(HolderLookup.Provider provider, CompoundTag tag) {
        IManagedStorage.decodeFields(getRootStorage().getSyncFields(), Platform.registryOps(NbtOps.f_128958_, provider), tag);
    }
}
