// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    ShortTag(short data) {
        super(data, 2, "s");
    }

    /** valueOf */
    public static ShortTag m_129258_(short data) {
        // Always new, unlike the game's small-value cache.
        return new ShortTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeShort(data.shortValue());
    }
}
