// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (a stand-in, not the game's code).
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8906_ = new ServerGamePacketListenerImpl();
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    void setServerLevel(ServerLevel level) {
        this.level = level;
    }

    /** teleportTo: into another level, the player moves between the levels' player lists. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level && m_284548_().m_6907_().contains(this)) {
            m_284548_().removePlayer(this);
            target.m_8834_(this);
        }
        setServerLevel(target);
        m_6034_(x, y, z);
    }
}
