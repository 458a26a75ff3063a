package com.lowdragmc.lowdraglib2.syncdata.accessor.direct;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.compat.serialization.JavaOps;
import com.lowdragmc.lowdraglib2.syncdata.accessor.Accessors;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.network.FriendlyByteBuf;
import net.nikdo53.neobackports.io.StreamCodec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An accessor for values that are replaced as a whole: saved with a codec, synced with a stream
 * codec. The mark is the value itself (compared with {@code equals}), a copy made by
 * {@code copyMark}, or, with {@code codecMark}, the value encoded by the codec.
 */
public class CustomDirectAccessor<T> implements IAccessor<T>, IMarkFunction<T, Object> {
    protected final Class<T> type;
    private final boolean codecMark;
    private final Codec<T> codec;
    private final StreamCodec<T> streamCodec;
    @Nullable
    private final UnaryOperator<T> copyMark;

    public CustomDirectAccessor(Class<T> type, boolean codecMark, Codec<T> codec, StreamCodec<T> streamCodec, @Nullable UnaryOperator<T> copyMark) {
        this.type = type;
        this.codecMark = codecMark;
        this.codec = codec;
        this.streamCodec = streamCodec;
        this.copyMark = copyMark;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    private Object encodeMark(T value) {
        // An empty encoding is still a non-null mark, so it stays apart from "unchanged".
        return encode(Platform.registryOps(JavaOps.INSTANCE, Platform.getFrozenRegistry()), value);
    }

    @Override
    public @NotNull Object obtainManagedMark(@NotNull T value) {
        return codecMark ? encodeMark(value) : copyMark != null ? copyMark.apply(value) : value;
    }

    @Override
    public boolean areDifferent(@NotNull Object mark, @NotNull T value) {
        return !Objects.equals(mark, codecMark ? encodeMark(value) : value);
    }

    @Override
    public <D> D encode(DynamicOps<D> op, @NotNull T value) {
        return codec.encodeStart(op, value).getOrThrow(false, error -> {});
    }

    @Override
    public <D> T decode(DynamicOps<D> op, D data, @Nullable T current) {
        return codec.parse(op, data).getOrThrow(false, error -> {});
    }

    @Override
    public void encodeStream(FriendlyByteBuf buffer, @NotNull T value) {
        streamCodec.encode(buffer, value);
    }

    @Override
    public T decodeStream(FriendlyByteBuf buffer, @Nullable T current) {
        return streamCodec.decode(buffer);
    }

    public static class Builder<T> {
        private final Class<T> type;
        private Codec<T> codec;
        @Nullable
        private StreamCodec<T> streamCodec;
        private boolean codecMark;
        @Nullable
        private UnaryOperator<T> copyMark;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> codec(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** Without one, the value streams as the NBT its codec makes. */
        public Builder<T> streamCodec(StreamCodec<T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Marks by the encoded value; the codec is taken at {@link #build()}. Replaces a copy mark. */
        public Builder<T> codecMark() {
            codecMark = true;
            copyMark = null;
            return this;
        }

        /** Marks by a copy, compared with {@code equals}. Replaces a codec mark. */
        public Builder<T> copyMark(UnaryOperator<T> copy) {
            copyMark = copy;
            codecMark = false;
            return this;
        }

        public CustomDirectAccessor<T> build() {
            return new CustomDirectAccessor<>(type, codecMark, codec, streamCodec == null ? Accessors.nbtStream(codec) : streamCodec, copyMark);
        }
    }
}
