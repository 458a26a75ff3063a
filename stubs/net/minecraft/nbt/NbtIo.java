// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo: the binary NBT format (gzip-compressed only when read from a stream).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class NbtIo {
    /** readCompressed(InputStream) */
    public static CompoundTag m_128939_(InputStream stream) throws IOException {
        try (var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return m_128928_(in, NbtAccounter.f_128917_);
        }
    }

    /** read(DataInput, NbtAccounter): a root compound with an (ignored) name */
    public static CompoundTag m_128928_(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != 0) in.readUTF();
        // An IOException from loading the root payload propagates unchanged here, while the game
        // catches it and throws an unchecked ReportedException carrying a crash report.
        if (load(id, in, 0, accounter) instanceof CompoundTag tag) return tag;
        throw new IOException("Root tag must be a named compound tag");
    }

    /** write(CompoundTag, DataOutput): the root as a named tag with the empty name */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }

    static Tag load(byte id, DataInput in, int depth, NbtAccounter acc) throws IOException {
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case 0 -> { acc.m_6800_(8); return EndTag.f_128534_; }
            case 1 -> { acc.m_6800_(9); return ByteTag.m_128266_(in.readByte()); }
            case 2 -> { acc.m_6800_(10); return ShortTag.m_129258_(in.readShort()); }
            case 3 -> { acc.m_6800_(12); return IntTag.m_128679_(in.readInt()); }
            case 4 -> { acc.m_6800_(16); return LongTag.m_128882_(in.readLong()); }
            case 5 -> { acc.m_6800_(12); return FloatTag.m_128566_(in.readFloat()); }
            case 6 -> { acc.m_6800_(16); return DoubleTag.m_128500_(in.readDouble()); }
            case 7 -> {
                int n = in.readInt();
                acc.m_6800_(24 + n);
                var data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case 8 -> {
                acc.m_6800_(36);
                var s = in.readUTF();
                acc.m_6800_(2L * s.length());
                return StringTag.m_129297_(s);
            }
            case 9 -> {
                byte type = in.readByte();
                int n = in.readInt();
                if (type == 0 && n > 0) throw new RuntimeException("Missing type on ListTag");
                acc.m_6800_(37 + 4L * n);
                var list = new ArrayList<Tag>(Math.min(n, 512));
                for (int i = 0; i < n; i++) list.add(load(type, in, depth + 1, acc));
                return new ListTag(list, type);
            }
            case 10 -> {
                acc.m_6800_(48);
                var tags = new HashMap<String, Tag>();
                byte type;
                while ((type = in.readByte()) != 0) {
                    var key = in.readUTF();
                    acc.m_6800_(28 + 2L * key.length());
                    if (tags.put(key, load(type, in, depth + 1, acc)) == null) acc.m_6800_(36);
                }
                return new CompoundTag(tags);
            }
            case 11 -> {
                int n = in.readInt();
                acc.m_6800_(24 + 4L * n);
                var data = new int[n];
                for (int i = 0; i < n; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case 12 -> {
                int n = in.readInt();
                acc.m_6800_(24 + 8L * n);
                var data = new long[n];
                for (int i = 0; i < n; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            default -> throw new IOException("Invalid tag id: " + id);
        }
    }
}
