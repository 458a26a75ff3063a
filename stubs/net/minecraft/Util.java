// Stand-in for Minecraft 1.20.1's net.minecraft.Util (a stand-in, not the game's code).
package net.minecraft;

import net.minecraft.util.TimeSource;

public class Util {
    /** timeSource: the game's clock; replaceable */
    public static TimeSource.NanoTimeSource f_137440_ = System::nanoTime;

    /** getNanos */
    public static long m_137569_() { return f_137440_.getAsLong(); }
}
