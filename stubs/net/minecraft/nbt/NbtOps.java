// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtOps. Lists of mixed element types are stored, as the
// game does, as a ListTag of compounds that wrap each element under the key "", and are unwrapped on read.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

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
        return switch (tag.m_7060_()) {
            case 0 -> outOps.empty();
            case 1 -> outOps.createByte(((NumericTag) tag).m_7063_());
            case 2 -> outOps.createShort(((NumericTag) tag).m_7053_());
            case 3 -> outOps.createInt(((NumericTag) tag).m_7047_());
            case 4 -> outOps.createLong(((NumericTag) tag).m_7046_());
            case 5 -> outOps.createFloat(((NumericTag) tag).m_7057_());
            case 6 -> outOps.createDouble(((NumericTag) tag).m_7061_());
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
    public Tag createNumeric(Number i) {
        return DoubleTag.m_128500_(i.doubleValue());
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
    public Tag createBoolean(boolean value) {
        return ByteTag.m_128273_(value);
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
        var collector = Collector.of(list);
        if (collector == null) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        values.forEach(collector::accept);
        return DataResult.success(collector.result());
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && !(map instanceof EndTag)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        var out = new CompoundTag();
        if (map instanceof CompoundTag c) c.m_128431_().forEach(k -> out.m_128365_(k, c.m_128423_(k)));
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
        return switch (input.m_7060_()) {
            case 7, 11, 12 -> DataResult.success(Collector.elements(input).stream());
            case 9 -> DataResult.success(((ListTag) input).m_7264_() == 10
                    ? ((ListTag) input).stream().map(t -> unwrap((CompoundTag) t)) : ((ListTag) input).stream());
            default -> DataResult.error(() -> "Not a list");
        };
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        var collector = new Collector();
        input.forEach(collector::accept);
        return collector.result();
    }

    @Override
    public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        return input instanceof ByteArrayTag t ? DataResult.success(ByteBuffer.wrap(t.m_128227_())) : DynamicOps.super.getByteBuffer(input);
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        var data = new byte[input.capacity()];
        input.duplicate().clear().get(data);
        return new ByteArrayTag(data);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag t ? DataResult.success(Arrays.stream(t.m_128648_())) : DynamicOps.super.getIntStream(input);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        return input instanceof LongArrayTag t ? DataResult.success(Arrays.stream(t.m_128851_())) : DynamicOps.super.getLongStream(input);
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return input;
        var out = new CompoundTag();
        c.m_128431_().stream().filter(k -> !k.equals(key)).forEach(k -> out.m_128365_(k, c.m_128423_(k)));
        return out;
    }

    @Override
    public String toString() {
        return "NBT";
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

    /** Builds a list tag: byte, int or long arrays when all elements fit, a plain ListTag when all share a type, else wrapped compounds. */
    private static final class Collector {
        private final List<Tag> items = new ArrayList<>();
        private int type = -1; // element type id while homogeneous; 10 once heterogeneous (all wrapped)

        static Collector of(Tag list) {
            var collector = new Collector();
            if (list instanceof EndTag) return collector;
            if (list instanceof ListTag l) {
                collector.items.addAll(l);
                if (!l.isEmpty()) collector.type = l.m_7264_();
                return collector;
            }
            if (!(list.m_7060_() == 7 || list.m_7060_() == 11 || list.m_7060_() == 12)) return null;
            var elements = elements(list);
            collector.items.addAll(elements);
            if (!elements.isEmpty()) collector.type = elements.get(0).m_7060_();
            return collector;
        }

        static List<Tag> elements(Tag array) {
            if (array instanceof ByteArrayTag t) {
                var out = new ArrayList<Tag>(t.size());
                for (byte b : t.m_128227_()) out.add(ByteTag.m_128266_(b));
                return out;
            }
            if (array instanceof IntArrayTag t) return Arrays.stream(t.m_128648_()).mapToObj(i -> (Tag) IntTag.m_128679_(i)).toList();
            return Arrays.stream(((LongArrayTag) array).m_128851_()).mapToObj(l -> (Tag) LongTag.m_128882_(l)).toList();
        }

        void accept(Tag tag) {
            if (type == -1) {
                type = tag.m_7060_();
            } else if (type != 10 && type != tag.m_7060_()) {
                type = 10;
                items.replaceAll(NbtOps::wrap);
            }
            items.add(type == 10 ? wrap(tag) : tag);
        }

        Tag result() {
            switch (type) {
                case 1 -> {
                    var data = new byte[items.size()];
                    for (int i = 0; i < data.length; i++) data[i] = ((NumericTag) items.get(i)).m_7063_();
                    return new ByteArrayTag(data);
                }
                case 3 -> {
                    return new IntArrayTag(items.stream().mapToInt(t -> ((NumericTag) t).m_7047_()).toArray());
                }
                case 4 -> {
                    return new LongArrayTag(items.stream().mapToLong(t -> ((NumericTag) t).m_7046_()).toArray());
                }
                default -> {
                    var list = new ListTag();
                    list.addAll(items);
                    return list;
                }
            }
        }
    }
}
