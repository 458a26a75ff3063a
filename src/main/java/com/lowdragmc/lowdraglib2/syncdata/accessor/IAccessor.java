package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.mojang.serialization.DynamicOps;

import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves a managed value to and from its saved form and its sync stream. Decoding gets the current
 * value: a read-only accessor loads into it and returns it, the others return a new value.
 * Every accessor handed out by {@link Accessors} is also the {@link IMarkFunction} of its values.
 */
public interface IAccessor<T> {

    <D> D encode(DynamicOps<D> op, @NotNull T value);

    <D> T decode(DynamicOps<D> op, D data, @Nullable T current);

    void encodeStream(FriendlyByteBuf buffer, @NotNull T value);

    T decodeStream(FriendlyByteBuf buffer, @Nullable T current);
}
