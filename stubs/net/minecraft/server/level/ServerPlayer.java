// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (a stand-in, not the game's code).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();

    public ServerPlayer(ServerLevel level) {
        this.level = level;
    }
}
