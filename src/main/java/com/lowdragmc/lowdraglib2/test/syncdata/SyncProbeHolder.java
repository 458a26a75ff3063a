package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;
import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.holder.IPersistManagedHolder;
import com.lowdragmc.lowdraglib2.syncdata.holder.ISyncMangedHolder;
import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;
import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;

import java.util.BitSet;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/// A managed holder for sync tests. Instead of sending its sync packets, it records the
/// changed fields and data of the last one, counts packets, payload bytes and persistence
/// notices, and [#syncTo] can apply the captured update to a client-side copy.
///
/// Its tracking position lies far beyond the world border, so no player tracks it.
public abstract class SyncProbeHolder implements IManaged, ISyncMangedHolder, IPersistManagedHolder {
    /**
     * 2,000,000 chunks × 16 = 32,000,000 blocks on each axis, past the world border.
     */
    private static final ChunkPos BEYOND_WORLD_BORDER = new ChunkPos(2_000_000, 2_000_000);

    private final FieldManagedStorage storage = new FieldManagedStorage(this);
    private final ServerLevel level;

    /**
     * These stay null until a pass produces a packet, and syncTo clears them before each pass.
     */
    @Nullable
    public BitSet sentChanged;
    @Nullable
    public byte[] sentData;
    public long packets;
    public long payloadBytes;
    public long persistenceNotices;

    protected SyncProbeHolder(ServerLevel level) {
        this.level = level;
    }

    @Override
    public IManagedStorage getSyncStorage() {
        return storage;
    }

    @Override
    public IManagedStorage getRootStorage() {
        return storage;
    }

    @Override
    public ServerLevel getServerLevel() {
        return level;
    }

    @Override
    public ChunkPos getTrackingPos() {
        return BEYOND_WORLD_BORDER;
    }

    @Override
    public void notifyPersistence() {
        persistenceNotices++;
    }

    @Override
    public CustomPacketPayload createSyncPacket(BitSet changedFields, byte[] updateData, CompoundTag extraData) {
        // The mask and data are kept by reference, not copied. Nothing is sent; the caller gets
        // one shared empty payload.
        sentChanged = changedFields;
        sentData = updateData;
        // The mask counts only up to its highest set bit. Bit 3 alone adds 1 byte; an empty mask
        // adds 0.
        packets++;
        // The payload is the update data plus the changed-field mask.
        payloadBytes += updateData.length + changedFields.toByteArray().length;
        return CapturedSync.INSTANCE;
    }

    /// Marks every field clean, so that a later [#syncTo] carries only what changed after
    /// this point.
    public void settle() {
        // Clears both sync and persisted dirty flags, so the next pass and persistence check start
        // clean.
        for (var field : storage.getSyncFields()) {
            field.clearSyncDirty();
        }
        for (var field : storage.getPersistedFields()) {
            field.clearPersistedDirty();
        }
    }

    /// Runs one dirty-sync pass and hands whatever packet it produced to `client`.
    /// Returns false when the pass produced no packet.
    public boolean syncTo(@Nullable SyncProbeHolder client) {
        // Without this reset, a pass that produced no packet would still show the previous pass's
        // data.
        sentChanged = null;
        sentData = null;
        sync(false);
        if (sentData == null) {
            return false;
        }
        // A null client still runs the pass and updates the counters, but nothing is applied.
        if (client != null) {
            // The extra data is not forwarded; the client always gets an empty tag.
            client.handleSyncPacket(level.m_9598_(), sentChanged, sentData, new CompoundTag());
        }
        return true;
    }

    public void initClient(SyncProbeHolder client) {
        var registries = level.m_9598_();
        client.deserializeInitialData(registries, serializeInitialData(registries));
    }

    /**
     * Sync fields are searched first, so a field that is both synced and persisted resolves to its
     * sync entry. An unknown name throws.
     */
    public IRef<?> ref(String fieldName) {
        return Stream.concat(Stream.of(storage.getSyncFields()),
                        Stream.of(storage.getPersistedFields()))
                .filter(field -> field.getKey().getName().equals(fieldName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no managed field " + fieldName));
    }

    /// The position `fieldName` occupies among the sync fields, or -1 if it is not synced.
    public int syncIndex(String fieldName) {
        var fields = storage.getSyncFields();
        for (var i = 0; i < fields.length; i++) {
            if (fields[i].getKey().getName().equals(fieldName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null and an empty mask both give "[]". An index past the sync fields throws.
     */
    public String syncFieldNames(@Nullable BitSet changedFields) {
        if (changedFields == null) {
            return "[]";
        }
        var fields = storage.getSyncFields();
        return changedFields.stream().mapToObj(i -> fields[i].getKey().getName()).toList().toString();
    }

    public Tag syncedValue(String fieldName) {
        return ref(fieldName).readInitialSync(Platform.registryOps(NbtOps.f_128958_, level.m_9598_()));
    }

    /// A managed part with machine-like persisted and synced fields; its
    /// [#notifyPersistence] runs the given callback.
    public static class Part implements IManaged {
        private final FieldManagedStorage storage = new FieldManagedStorage(this);
        private final Runnable onPersist;

        @Persisted @DescSynced public int progress;
        @Persisted @DescSynced public int duration = 200;
        @Persisted @DescSynced public boolean working;
        @Persisted @DescSynced public long consumed;
        @Persisted @DescSynced public int parallel = 1;
        @Persisted @DescSynced public float speed = 1F;
        @Persisted @DescSynced public boolean waiting;
        @Persisted @DescSynced public int tier;

        public Part(Runnable onPersist) {
            this.onPersist = onPersist;
        }

        @Override
        public IManagedStorage getSyncStorage() {
            return storage;
        }

        @Override
        public void notifyPersistence() {
            onPersist.run();
        }
    }

    /// An item transfer with a lock flag saved beside its stacks.
    public static class LockableItems extends ItemStackTransfer {
        public boolean locked;

        public LockableItems(int size) {
            super(size);
        }

        @Override
        public CompoundTag serializeNBT() {
            var tag = super.serializeNBT();
            tag.m_128379_("locked", locked);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            super.deserializeNBT(tag);
            locked = tag.m_128471_("locked");
        }
    }

    /// A fluid tank with a lock flag saved beside its contents.
    public static class LockableTank extends FluidStorage {
        public boolean locked;

        public LockableTank(int capacity) {
            super(capacity);
        }

        @Override
        public CompoundTag serializeNBT(HolderLookup.Provider registries) {
            var tag = super.serializeNBT(registries);
            tag.m_128379_("locked", locked);
            return tag;
        }

        @Override
        public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
            super.deserializeNBT(registries, tag);
            locked = tag.m_128471_("locked");
        }
    }

    /// A [LockableItems] whose content version advances when a slot or the lock state changes.
    public static class VersionedItems extends LockableItems implements IContentVersion {
        /**
         * Raised by setLocked and by slot changes only. Assigning locked directly leaves the
         * version unchanged.
         */
        private volatile long version;

        public VersionedItems(int size) {
            super(size);
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
            version++;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // The version is raised before the superclass handler runs, so anything that handler
            // triggers already sees the new version.
            version++;
            super.onContentsChanged(slot);
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /// A [LockableTank] whose content version advances whenever its contents change.
    public static class VersionedTank extends LockableTank implements IContentVersion {
        private volatile long version;

        public VersionedTank(int capacity) {
            super(capacity);
        }

        @Override
        public void onContentsChanged() {
            version++;
            super.onContentsChanged();
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /**
     * A payload with no content. Returning it only signals that a packet was produced; the
     * captured fields hold the data.
     */
    private record CapturedSync() implements CustomPacketPayload {
        private static final CapturedSync INSTANCE = new CapturedSync();
        private static final Type<CapturedSync> TYPE = new Type<>(LDLib2.id("sync_probe"));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
