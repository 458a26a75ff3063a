// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    IntTag(int data) {
        super(data, 3, "");
    }

    /** valueOf */
    public static IntTag m_128679_(int data) {
        // Always new, unlike the game's small-value cache.
        return new IntTag(data);
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeInt(data.intValue());
    }
}
