// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    FloatTag(float data) {
        super(data, 5, "f");
    }

    /** valueOf */
    public static FloatTag m_128566_(float data) {
        // The game reuses a shared tag for zero.
        return new FloatTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeFloat(data.floatValue());
    }
}
