package com.lowdragmc.lowdraglib2.compat.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.nikdo53.neobackports.io.StreamCodec;

/**
 * Stream codecs the backported ones lack.
 */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    /**
     * Any tag, with no size limit. It travels as the only entry of a compound; a missing compound
     * decodes as null.
     */
    public static final StreamCodec<Tag> TRUSTED_TAG = StreamCodec.of((buf, tag) -> {
        var wrapper = new CompoundTag();
        wrapper.m_128365_("", tag);
        buf.m_130079_(wrapper);
    }, buf -> {
        var wrapper = buf.m_130081_(NbtAccounter.f_128917_);
        return wrapper == null ? null : wrapper.m_128423_("");
    });
}
