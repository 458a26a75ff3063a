// Stand-in for Minecraft 1.20.1's net.minecraft.util.TimeSource (a stand-in, not the game's code).
package net.minecraft.util;

import java.util.function.LongSupplier;

public interface TimeSource {
    @FunctionalInterface
    interface NanoTimeSource extends TimeSource, LongSupplier {
    }
}
