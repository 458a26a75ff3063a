package com.lowdragmc.lowdraglib2.syncdata.ref;

import com.mojang.serialization.DynamicOps;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One managed field of one holder, with the mark of its last seen value and its dirty flags.
 */
public interface IRef<T> {

    ManagedKey getKey();

    /**
     * Polls the field. When it changed since the mark, the mark is re-armed, the field flagged
     * sync and persisted dirty as it is synced and persisted, and a persisted one notifies its
     * owner. Returns whether it changed.
     */
    boolean update();

    /** Flags the field changed without polling it; see {@code IManaged.markDirty}. */
    void markAsDirty();

    boolean isSyncDirty();

    /** Whether the field waits to be sent and may be sent now: marked dirty, or its condition holds. */
    boolean isReadyToSync();

    void clearSyncDirty();

    boolean isPersistedDirty();

    void clearPersistedDirty();

    void readSyncToStream(FriendlyByteBuf buffer);

    void writeSyncFromStream(FriendlyByteBuf buffer);

    /** The field's value in the given ops; also its saved form. */
    <D> D readInitialSync(DynamicOps<D> op);

    <D> void writeInitialSync(DynamicOps<D> op, D data);
}
