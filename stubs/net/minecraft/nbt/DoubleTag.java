// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    DoubleTag(double data) {
        super(data, 6, "d");
    }

    /** valueOf */
    public static DoubleTag m_128500_(double data) {
        // The game reuses one shared tag for zero.
        return new DoubleTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeDouble(data.doubleValue());
    }
}
