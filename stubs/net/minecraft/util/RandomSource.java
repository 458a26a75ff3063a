// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (a stand-in, not the game's code).
// Handed to block rendering, which picks no random model variants in the stand-in.
package net.minecraft.util;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new RandomSource() {}; }
}
