// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (a stand-in, not the game's code).
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.m_206579_(), false, server.getRunningThread());
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** addNewPlayer */
    public void m_8834_(ServerPlayer player) {
        player.setServerLevel(this);
        players.add(player);
    }

    /** Leaves the player list, as the game's removePlayerImmediately does. */
    void removePlayer(ServerPlayer player) {
        players.remove(player);
    }
}
