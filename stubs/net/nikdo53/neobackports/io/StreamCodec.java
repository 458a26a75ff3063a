// Stand-in for the NeoBackports library's net.nikdo53.neobackports.io.StreamCodec (NeoForge's StreamCodec over FriendlyByteBuf).
package net.nikdo53.neobackports.io;

import net.minecraft.network.FriendlyByteBuf;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<A> {
    A decode(FriendlyByteBuf buf);

    void encode(FriendlyByteBuf buf, A value);

    static <A> StreamCodec<A> of(BiConsumer<FriendlyByteBuf, A> encoder, Function<FriendlyByteBuf, A> decoder) {
        return new StreamCodec<>() {
            @Override
            public A decode(FriendlyByteBuf buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(FriendlyByteBuf buf, A value) {
                encoder.accept(buf, value);
            }
        };
    }

    default <O> StreamCodec<O> apply(CodecOperation<A, O> operation) {
        return operation.apply(this);
    }

    default <R> StreamCodec<R> map(Function<? super A, ? extends R> to, Function<? super R, ? extends A> from) {
        return of((buf, value) -> encode(buf, from.apply(value)), buf -> to.apply(decode(buf)));
    }

    @FunctionalInterface
    interface CodecOperation<S, T> {
        StreamCodec<T> apply(StreamCodec<S> codec);
    }
}
