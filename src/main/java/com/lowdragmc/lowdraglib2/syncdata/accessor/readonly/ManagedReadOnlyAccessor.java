package com.lowdragmc.lowdraglib2.syncdata.accessor.readonly;

import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;
import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.lowdragmc.lowdraglib2.syncdata.storage.IManagedStorage;
import com.mojang.serialization.DynamicOps;

import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Nested managed objects: saved as their managed fields by name, synced as all their synced
 * fields. Polling the holding field polls the nested fields, so a change of any of them is a
 * change of the holding field; the nested object notifies persistence of it through its own
 * {@code notifyPersistence}.
 */
public final class ManagedReadOnlyAccessor implements IReadOnlyAccessor<IManaged>, IMarkFunction<IManaged, Object> {

    private static IRef<?>[] fields(IManaged managed) {
        var storage = managed.getSyncStorage();
        return Stream.concat(Stream.of(storage.getSyncFields()), Stream.of(storage.getPersistedFields())).distinct().toArray(IRef<?>[]::new);
    }

    private static boolean poll(IManaged managed) {
        boolean changed = false;
        for (var field : managed.getSyncStorage().getNonLazyFields()) {
            changed |= field.update();
        }
        return changed;
    }

    @Override
    public boolean test(Class<?> type) {
        return IManaged.class.isAssignableFrom(type);
    }

    @Override
    public @NotNull Object obtainManagedMark(@NotNull IManaged value) {
        // Arms the nested marks, so changes made from here on are found.
        poll(value);
        return value;
    }

    @Override
    public boolean areDifferent(@NotNull Object mark, @NotNull IManaged value) {
        return poll(value) || mark != value;
    }

    @Override
    public <D> D readReadOnlyValue(DynamicOps<D> op, @NotNull IManaged accessed) {
        return IManagedStorage.encodeFields(fields(accessed), op);
    }

    @Override
    public <D> void writeReadOnlyValue(DynamicOps<D> op, IManaged accessed, D value) {
        IManagedStorage.decodeFields(fields(accessed), op, value);
    }

    @Override
    public void readReadOnlyValueToStream(FriendlyByteBuf buffer, @NotNull IManaged accessed) {
        for (var field : accessed.getSyncStorage().getSyncFields()) {
            field.readSyncToStream(buffer);
        }
    }

    @Override
    public void writeReadOnlyValueFromStream(FriendlyByteBuf buffer, @NotNull IManaged accessed) {
        for (var field : accessed.getSyncStorage().getSyncFields()) {
            field.writeSyncFromStream(buffer);
        }
    }
}
