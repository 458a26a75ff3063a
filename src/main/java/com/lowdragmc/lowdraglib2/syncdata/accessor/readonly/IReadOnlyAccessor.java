package com.lowdragmc.lowdraglib2.syncdata.accessor.readonly;

import com.lowdragmc.lowdraglib2.syncdata.accessor.IAccessor;
import com.mojang.serialization.DynamicOps;

import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An accessor for objects that are never replaced: their state is read out of them and written
 * back into the object already in the field.
 */
public interface IReadOnlyAccessor<T> extends IAccessor<T> {

    /** Whether this accessor handles values of the given type. */
    boolean test(Class<?> type);

    <D> D readReadOnlyValue(DynamicOps<D> op, @NotNull T accessed);

    <D> void writeReadOnlyValue(DynamicOps<D> op, T accessed, D value);

    void readReadOnlyValueToStream(FriendlyByteBuf buffer, @NotNull T accessed);

    void writeReadOnlyValueFromStream(FriendlyByteBuf buffer, @NotNull T accessed);

    @Override
    default <D> D encode(DynamicOps<D> op, @NotNull T value) {
        return readReadOnlyValue(op, value);
    }

    @Override
    default <D> T decode(DynamicOps<D> op, D data, @Nullable T current) {
        writeReadOnlyValue(op, current, data);
        return current;
    }

    @Override
    default void encodeStream(FriendlyByteBuf buffer, @NotNull T value) {
        readReadOnlyValueToStream(buffer, value);
    }

    @Override
    default T decodeStream(FriendlyByteBuf buffer, @Nullable T current) {
        writeReadOnlyValueFromStream(buffer, current);
        return current;
    }
}
