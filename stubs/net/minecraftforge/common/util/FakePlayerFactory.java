// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayerFactory (a stand-in, not Forge's code).
package net.minecraftforge.common.util;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final Map<ServerLevel, FakePlayer> MINECRAFT = new WeakHashMap<>();

    /** The level's shared "[Minecraft]" fake player; it never joins the level's player list. */
    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        return MINECRAFT.computeIfAbsent(level, l -> new FakePlayer(l, "[Minecraft]"));
    }
}
