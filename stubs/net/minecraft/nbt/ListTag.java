// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), (byte) 0);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    /** getElementType */
    public byte m_7264_() {
        return type;
    }

    /** getCompound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt */
    public int m_128775_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.m_7047_() : 0;
    }

    /** getString */
    public String m_128778_(int index) {
        if (index < 0 || index >= list.size()) return "";
        var tag = list.get(index);
        return tag.m_7060_() == 8 ? tag.m_7916_() : tag.toString();
    }

    private void checkType(Tag tag) {
        if (tag.m_7060_() == 0 || type != 0 && type != tag.m_7060_()) {
            throw new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d", tag.m_7060_(), type));
        }
        type = tag.m_7060_();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        var removed = list.remove(index);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (var tag : list) tag.m_6434_(out);
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        var copy = new ArrayList<Tag>(list.size());
        for (var tag : list) copy.add(tag.m_6426_());
        return new ListTag(copy, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && list.equals(l.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        var out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }
}
