// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayer (a stand-in, not Forge's code).
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level) {
        super(level);
    }
}
