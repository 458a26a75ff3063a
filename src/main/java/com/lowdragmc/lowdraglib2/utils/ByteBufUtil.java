/*
 * Gathers whatever the writer puts into a new unpooled Netty buffer and returns it as a plain byte
 * array.
 */
package com.lowdragmc.lowdraglib2.utils;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufUtil {
    private ByteBufUtil() {}

    /** The bytes {@code writer} writes to a fresh buffer. */
    public static byte[] writeCustomData(Consumer<FriendlyByteBuf> writer) {
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            writer.accept(buffer);
            // The array is sized from the readable bytes, so it holds exactly what the writer
            // wrote. The finally block releases the buffer even when the writer throws.
            var data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return data;
        } finally {
            buffer.release();
        }
    }
}
