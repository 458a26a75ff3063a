/*
 * Tracks one reflected field of one owner. update reads the field and checks it against the stored
 * mark through the key's mark function; on a change it re-arms the mark, raises the sync and
 * persisted dirty flags the key asks for, and notifies the owner of a persisted change unless the
 * value is the same nested managed object. The sender checks isReadyToSync and calls
 * clearSyncDirty after writing. Values move through the key's accessor, as a stream or through
 * DynamicOps, and are written back by reflection.
 */
package com.lowdragmc.lowdraglib2.syncdata.ref;

import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.accessor.Accessors;
import com.mojang.serialization.DynamicOps;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The ref of a field reached by reflection. Fields start dirty, so a first sync sends everything.
 */
public final class FieldRef implements IRef<Object> {
    /** The mark of a null value; marks of values are never null. */
    private static final Object NULL = new Object();

    private final IManaged owner;
    private final ManagedKey key;
    private final boolean primitive;
    private Object mark;
    private volatile boolean syncDirty = true;
    private volatile boolean persistedDirty = true;
    private volatile boolean forced;

    public FieldRef(IManaged owner, ManagedKey key) {
        this.owner = owner;
        this.key = key;
        this.primitive = key.field().getType().isPrimitive();
        // A lazy field keeps a null mark. The storage leaves it out of the non-lazy list that sync
        // polls, so only markAsDirty makes it dirty.
        if (!key.lazy()) mark = markOf(get());
    }

    private Object get() {
        try {
            return key.field().get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(Object value) {
        // A read-only value comes back as the same object, loaded in place.
        if (value == get()) return;
        try {
            key.field().set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object markOf(Object value) {
        return value == null ? NULL : key.marks().obtainManagedMark(value);
    }

    @Override
    public ManagedKey getKey() {
        return key;
    }

    @Override
    public boolean update() {
        var value = get();
        Object next;
        if (value == null || mark == NULL) {
            // This branch runs when either side is null. If both are null, next stays null and
            // nothing changed. Otherwise the value went to or from null, and the new mark is NULL
            // or a fresh mark of the value.
            next = (value == null) == (mark == NULL) ? null : markOf(value);
        } else {
            // A null result from updateMark is taken as "unchanged" by the check below.
            next = key.marks().updateMark(mark, value);
        }
        if (next == null) return false;
        // A nested managed object notifies its own changes; only a new object is one more.
        boolean notify = !(value instanceof IManaged) || mark != value;
        mark = next;
        changed(notify);
        return true;
    }

    @Override
    public void markAsDirty() {
        // forced lets isReadyToSync skip the condition until the next clearSyncDirty.
        forced = true;
        changed(true);
    }

    private void changed(boolean notify) {
        if (key.synced()) syncDirty = true;
        if (key.persisted()) {
            persistedDirty = true;
            if (notify) owner.notifyPersistence();
        }
    }

    @Override
    public boolean isSyncDirty() {
        return syncDirty;
    }

    @Override
    public boolean isReadyToSync() {
        if (!syncDirty) return false;
        if (forced || key.condition() == null) return true;
        try {
            // The condition method gets the owner as receiver and the current value as its one
            // argument; its result is cast to boolean.
            return (boolean) key.condition().invoke(owner, get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void clearSyncDirty() {
        syncDirty = false;
        // Resetting forced here means later changes must pass the condition again.
        forced = false;
    }

    @Override
    public boolean isPersistedDirty() {
        return persistedDirty;
    }

    @Override
    public void clearPersistedDirty() {
        persistedDirty = false;
    }

    @Override
    public void readSyncToStream(FriendlyByteBuf buffer) {
        // A primitive field's boxed value is never null, so it goes to the accessor directly. A
        // reference value, which may be null, goes through the Accessors helper.
        if (primitive) {
            key.accessor().encodeStream(buffer, get());
        } else {
            Accessors.encodeStream(buffer, key.accessor(), get());
        }
    }

    @Override
    public void writeSyncFromStream(FriendlyByteBuf buffer) {
        set(primitive ? key.accessor().decodeStream(buffer, null) : Accessors.decodeStream(buffer, key.accessor(), get()));
    }

    @Override
    public <D> D readInitialSync(DynamicOps<D> op) {
        return Accessors.encode(op, key.accessor(), get());
    }

    @Override
    public <D> void writeInitialSync(DynamicOps<D> op, D data) {
        set(Accessors.decode(op, key.accessor(), data, get()));
    }
}
