// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtOps. Lists of mixed element types are stored, as the
// game does, as a ListTag of compounds that wrap each element under the key "", and are unwrapped on read.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * toString is inherited from Object here, while the game's NbtOps returns the text NBT.
 */
public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.f_128534_;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag tag) {
        var n = tag instanceof NumericTag t ? t.m_8103_() : null;
        return switch (tag.m_7060_()) {
            case 0 -> outOps.empty();
            case 1 -> outOps.createByte(n.byteValue());
            case 2 -> outOps.createShort(n.shortValue());
            case 3 -> outOps.createInt(n.intValue());
            case 4 -> outOps.createLong(n.longValue());
            case 5 -> outOps.createFloat(n.floatValue());
            case 6 -> outOps.createDouble(n.doubleValue());
            case 7 -> outOps.createByteList(ByteBuffer.wrap(((ByteArrayTag) tag).m_128227_()));
            case 8 -> outOps.createString(tag.m_7916_());
            case 9 -> convertList(outOps, tag);
            case 10 -> convertMap(outOps, tag);
            case 11 -> outOps.createIntList(Arrays.stream(((IntArrayTag) tag).m_128648_()));
            case 12 -> outOps.createLongList(Arrays.stream(((LongArrayTag) tag).m_128851_()));
            default -> throw new IllegalStateException("Unknown tag type: " + tag);
        };
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.m_8103_()) : DataResult.error(() -> "Not a number");
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.m_128500_(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.m_128266_(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.m_129258_(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.m_128679_(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.m_128882_(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.m_128566_(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.m_128500_(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.m_7916_()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public Tag createString(String value) {
        return StringTag.m_129297_(value);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        return mergeToList(list, List.of(value));
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, List<Tag> values) {
        var stream = list instanceof EndTag ? Optional.of(Stream.<Tag>empty()) : getStream(list).result();
        return stream.map(s -> DataResult.success(createList(Stream.concat(s, values.stream()))))
                .orElseGet(() -> DataResult.error(() -> "mergeToList called with not a list: " + list, list));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        var out = map instanceof CompoundTag c ? c.m_6426_() : new CompoundTag();
        out.m_128365_(key.m_7916_(), value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.m_128431_().stream().map(k -> Pair.of(createString(k), c.m_128423_(k))));
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        var tag = new CompoundTag();
        map.forEach(p -> tag.m_128365_(p.getFirst().m_7916_(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.m_7264_() == 10 ? l.stream().map(t -> unwrap((CompoundTag) t)) : l.stream());
        if (input instanceof ByteArrayTag t) {
            var data = t.m_128227_();
            return DataResult.success(IntStream.range(0, data.length).mapToObj(i -> ByteTag.m_128266_(data[i])));
        }
        if (input instanceof IntArrayTag t) return DataResult.success(Arrays.stream(t.m_128648_()).mapToObj(IntTag::m_128679_));
        if (input instanceof LongArrayTag t) return DataResult.success(Arrays.stream(t.m_128851_()).mapToObj(LongTag::m_128882_));
        return DataResult.error(() -> "Not a list");
    }

    /** Byte, int or long arrays when all elements are of that type, a plain ListTag when all share a type, else wrapped compounds. */
    @Override
    public Tag createList(Stream<Tag> input) {
        var items = input.toList();
        var list = new ListTag();
        if (items.stream().map(Tag::m_7060_).distinct().count() > 1) {
            items.forEach(t -> list.add(wrap(t)));
            return list;
        }
        switch (items.isEmpty() ? 0 : items.get(0).m_7060_()) {
            case 1 -> {
                var data = new byte[items.size()];
                for (int i = 0; i < data.length; i++) data[i] = ((NumericTag) items.get(i)).m_8103_().byteValue();
                return new ByteArrayTag(data);
            }
            case 3 -> {
                return new IntArrayTag(items.stream().mapToInt(t -> ((NumericTag) t).m_8103_().intValue()).toArray());
            }
            case 4 -> {
                return new LongArrayTag(items.stream().mapToLong(t -> ((NumericTag) t).m_8103_().longValue()).toArray());
            }
            default -> {
                // A stream made only of empty() values throws here, because the list refuses tag
                // id 0, while the game's NbtOps skips EndTag elements and returns an empty
                // ListTag.
                list.addAll(items);
                return list;
            }
        }
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        var data = new byte[input.capacity()];
        input.duplicate().clear().get(data);
        return new ByteArrayTag(data);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return input;
        var out = c.m_6426_();
        out.m_128473_(key);
        return out;
    }

    private static boolean isWrapper(CompoundTag tag) {
        return tag.m_128440_() == 1 && tag.m_128441_("");
    }

    private static Tag unwrap(CompoundTag tag) {
        return isWrapper(tag) ? tag.m_128423_("") : tag;
    }

    private static Tag wrap(Tag tag) {
        if (tag instanceof CompoundTag c && !isWrapper(c)) return c;
        var wrapper = new CompoundTag();
        wrapper.m_128365_("", tag);
        return wrapper;
    }
}
