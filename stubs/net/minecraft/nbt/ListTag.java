// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (elements are only added, never removed or replaced).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The inherited set and remove throw UnsupportedOperationException here, whereas the game's
 * ListTag supports both and resets its element type to 0 once the list is emptied.
 */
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
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.data.intValue() : 0;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        if (tag.m_7060_() == 0 || type != 0 && type != tag.m_7060_()) {
            throw new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d", tag.m_7060_(), type));
        }
        type = tag.m_7060_();
        list.add(index, tag);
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
    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
