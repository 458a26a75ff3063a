// Stand-in for the NeoBackports library's net.nikdo53.neobackports.io.utils.ByteBufCodecs.
package net.nikdo53.neobackports.io.utils;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.RegistryManager;
import net.nikdo53.neobackports.io.StreamCodec;

import java.util.ArrayList;
import java.util.List;

public interface ByteBufCodecs {
    StreamCodec<Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    StreamCodec<Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::m_130103_, FriendlyByteBuf::m_130258_);
    StreamCodec<Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    StreamCodec<Double> DOUBLE = StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    StreamCodec<String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_);

    /** A VarInt count, then the elements. */
    static <V> StreamCodec.CodecOperation<V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            buf.m_130130_(list.size());
            for (var element : list) codec.encode(buf, element);
        }, buf -> {
            int count = buf.m_130242_();
            var list = new ArrayList<V>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    /** The entry's Forge integer id as a 4-byte int; both sides must share the registry contents. */
    static <T> StreamCodec<T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> buf.writeInt(RegistryManager.ACTIVE.getRegistry(key).getID(value)),
                buf -> RegistryManager.ACTIVE.getRegistry(key).getValue(buf.readInt()));
    }
}
