// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    LongTag(long data) {
        super(data, 4, "L");
    }

    /** valueOf */
    public static LongTag m_128882_(long data) {
        // Always new, unlike the game's small-value cache.
        return new LongTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeLong(data.longValue());
    }
}
