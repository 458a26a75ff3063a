// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (a stand-in, not the game's code).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(null);

    public ServerPlayer(ServerLevel level) {
        this.level = level;
    }

    /** teleportTo: within its level (the only one here); its chunk tracking follows at once (ChunkMap.move). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        level.m_7726_().f_8325_.m_140184_(this);
    }
}
