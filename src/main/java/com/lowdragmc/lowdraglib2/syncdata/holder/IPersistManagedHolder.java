package com.lowdragmc.lowdraglib2.syncdata.holder;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

/**
 * A managed holder that saves its persisted fields under "managed" and its custom data beside
 * them under "custom".
 */
public interface IPersistManagedHolder extends IManaged {

    default void saveManagedPersistentData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
        var fields = getSyncStorage().getPersistedFields();
        if (fields.length > 0) {
            tag.m_128365_("managed", IManagedStorage.encodeFields(fields, Platform.registryOps(NbtOps.f_128958_, provider)));
        }
        var custom = new CompoundTag();
        saveCustomPersistedData(provider, custom, forDrop);
        if (!custom.m_128456_()) tag.m_128365_("custom", custom);
    }

    default void loadManagedPersistentData(HolderLookup.Provider provider, CompoundTag tag) {
        var managed = tag.m_128469_("managed");
        IManagedStorage.decodeFields(getSyncStorage().getPersistedFields(), Platform.registryOps(NbtOps.f_128958_, provider), managed);
        // Earlier saves kept the custom data inside "managed".
        loadCustomPersistedData(provider, tag.m_128441_("custom") ? tag.m_128469_("custom") : managed.m_128469_("custom"));
    }

    default void saveCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
    }

    /** Called on every load, with an empty tag when nothing was saved. */
    default void loadCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag) {
    }
}
