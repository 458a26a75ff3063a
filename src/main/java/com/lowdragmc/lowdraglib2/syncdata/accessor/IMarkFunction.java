package com.lowdragmc.lowdraglib2.syncdata.accessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes marks of managed values and tells whether a value changed since its mark was taken.
 */
public interface IMarkFunction<T, MARK> {

    @NotNull MARK obtainManagedMark(@NotNull T value);

    boolean areDifferent(@NotNull MARK mark, @NotNull T value);

    /**
     * A fresh mark when the value differs from {@code mark}, or {@code null} when it is unchanged.
     */
    default @Nullable MARK updateMark(@NotNull MARK mark, @NotNull T value) {
        return areDifferent(mark, value) ? obtainManagedMark(value) : null;
    }
}
