package com.lowdragmc.lowdraglib2.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;

/**
 * An object whose annotated fields are managed: polled for changes, synced and persisted.
 */
public interface IManaged {

    IManagedStorage getSyncStorage();

    /** Called once per change found in a persisted field. */
    void notifyPersistence();

    /**
     * Flags the named field as changed without polling it. A synced field is sent at the next sync,
     * even a lazy one or one whose condition fails; a persisted one notifies persistence at once.
     */
    default void markDirty(String fieldName) {
        var field = getSyncStorage().getField(fieldName);
        if (field == null) throw new IllegalArgumentException("no managed field " + fieldName);
        field.markAsDirty();
    }
}
