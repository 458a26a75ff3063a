package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;

import org.jetbrains.annotations.NotNull;

/**
 * Marks values that report a {@linkplain IContentVersion content version}: the managed mark is the
 * version itself, so a value is dirty whenever its version no longer matches the last observed one.
 */
final class ContentVersionStrategy implements IMarkStrategy<IContentVersion, Long> {

    /**
     * Any change of the reported version, higher or lower, makes the value dirty; nothing of the
     * content itself is inspected.
     */
    @Override
    public boolean test(Class<?> type) {
        return IContentVersion.class.isAssignableFrom(type);
    }

    @Override
    public @NotNull Long obtainManagedMark(@NotNull IContentVersion value) {
        return value.getContentVersion();
    }

    @Override
    public boolean areDifferent(@NotNull Long mark, @NotNull IContentVersion value) {
        return mark != value.getContentVersion();
    }

    @Override
    public Long updateMark(@NotNull Long mark, @NotNull IContentVersion value) {
        // The version is read once so the comparison and the returned mark agree.
        long version = value.getContentVersion();
        return mark == version ? null : version; // same version: nothing to re-arm
    }
}
