// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag; here it also holds the value, id and SNBT suffix of
// its subclasses, which only add their factory and their binary write.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number data;
    private final byte id;
    private final String suffix;

    NumericTag(Number data, int id, String suffix) {
        this.data = data;
        this.id = (byte) id;
        this.suffix = suffix;
    }

    /** getAsNumber */
    public Number m_8103_() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && data.equals(n.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data + suffix;
    }
}
