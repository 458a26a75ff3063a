/*
 * Defines a managed holder that is not a block entity, plus the payload that carries its updates.
 * The holder hands out its FieldManagedStorage as sync storage and its server level.
 * createSyncPacket wraps three things in a SyncPayload: the bits of the changed fields, the
 * encoded update bytes and the extra tag. The payload's codec writes those three parts in order
 * and reads them back in the same order.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.syncdata.holder.ISyncMangedHolder;
import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;
import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;

import java.util.BitSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.nikdo53.neobackports.io.StreamCodec;

public class ManagedCodecTest {

    /**
     * A managed holder that is no block entity, so its updates travel in its own payload.
     */
    public static class SyncedHolder implements ISyncMangedHolder {
        /**
         * Created during field initialisation, so it receives this holder before the constructor
         * has assigned level.
         */
        private final FieldManagedStorage storage = new FieldManagedStorage(this);
        private final ServerLevel level;

        public SyncedHolder(ServerLevel level) {
            this.level = level;
        }

        @Override
        public IManagedStorage getSyncStorage() {
            return storage;
        }

        @Override
        public ServerLevel getServerLevel() {
            return level;
        }

        /**
         * No tracking chunk, so its updates go to the whole level, never batched.
         */
        @Override
        public ChunkPos getTrackingPos() {
            return null;
        }

        /**
         * Does nothing, so changes to persisted fields start no save for this holder.
         */
        @Override
        public void notifyPersistence() {
        }

        @Override
        public SyncPayload createSyncPacket(BitSet changedFields, byte[] updateData, CompoundTag extraData) {
            return new SyncPayload(changedFields, updateData, extraData);
        }
    }

    public record SyncPayload(BitSet changed, byte[] data, CompoundTag extra) implements CustomPacketPayload {
        public static final Type<SyncPayload> TYPE = new Type<>(LDLib2.id("managed_codec_test"));
        /**
         * The decoder must read the parts in the order the encoder wrote them: the changed bits,
         * then the data, then the extra tag. The bit set round-trips through its byte form; for
         * example, bits 0 and 2 give the single byte 5, and BitSet.valueOf turns that back into
         * bits 0 and 2.
         */
        public static final StreamCodec<SyncPayload> CODEC = StreamCodec.of((buf, payload) -> {
            buf.m_130087_(payload.changed.toByteArray());
            buf.m_130087_(payload.data);
            buf.m_130079_(payload.extra);
        }, buf -> new SyncPayload(BitSet.valueOf(buf.m_130052_()), buf.m_130052_(), buf.m_130260_()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
