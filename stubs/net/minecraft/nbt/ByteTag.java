// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    ByteTag(byte data) {
        super(data, 1, "b");
    }

    /** valueOf */
    public static ByteTag m_128266_(byte data) {
        // The game hands out cached instances; this makes a new one.
        return new ByteTag(data);
    }

    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(data.byteValue());
    }
}
