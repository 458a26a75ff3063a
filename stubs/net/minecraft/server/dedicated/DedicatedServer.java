// Stand-in for Minecraft 1.20.1's net.minecraft.server.dedicated.DedicatedServer (a stand-in, not the game's code).
// The multiplayer server; its clients join through in-process connections.
package net.minecraft.server.dedicated;

import java.util.function.BooleanSupplier;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class DedicatedServer extends MinecraftServer {
    /** tickServer: the stand-in's level has nothing of its own to tick. */
    @Override
    protected void m_5705_(BooleanSupplier hasTimeLeft) { }

    /**
     * Stand-in for PlayerList.placeNewPlayer, on the server thread: the client's player joins the overworld at the
     * spawn (0.5, -60, 0.5) and is sent the chunks in its view.
     */
    public ServerPlayer placeNewPlayer(Connection connection) {
        var player = new ServerPlayer(m_129783_());
        player.f_8906_ = new ServerGamePacketListenerImpl(connection);
        m_129783_().m_6907_().add(player);
        player.m_8999_(m_129783_(), 0.5, -60, 0.5, 0, 0);
        return player;
    }
}
