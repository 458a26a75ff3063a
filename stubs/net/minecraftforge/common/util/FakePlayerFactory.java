// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayerFactory (a stand-in, not Forge's code).
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    /** A fake player of the level; it never joins the level's player list. */
    public static FakePlayer getMinecraft(ServerLevel level) {
        return new FakePlayer(level);
    }
}
