// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (a stand-in, not the game's code).
package net.minecraft.util;

public class Mth {
    /** ceil */
    public static int m_14165_(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }
}
