package com.lowdragmc.lowdraglib2.uitest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * What a {@code server(...)} body sees, on the server thread: the integrated or MP server, its
 * overworld and players, and values kept for the rest of the run.
 */
public final class ServerContext {
    private final MinecraftServer server;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, ServerPlayer> clients;

    /** {@code clients}: the server players of an MP run's clients, by name. */
    public ServerContext(MinecraftServer server, Map<String, ServerPlayer> clients) {
        this.server = server;
        this.clients = clients;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.m_129783_();
    }

    public List<ServerPlayer> players() {
        return level().m_6907_();
    }

    /** The single player's server side. */
    public ServerPlayer player() {
        if (players().isEmpty()) throw new AssertionError("no player on the server");
        return players().get(0);
    }

    /** The server player of the MP client of that name. */
    public ServerPlayer player(String client) {
        var player = clients.get(client);
        if (player == null) throw new AssertionError("no client named " + client);
        return player;
    }

    /** The block entity at {@code pos} when it is a {@code type}, else null. */
    @Nullable
    public <T> T blockEntity(BlockPos pos, Class<T> type) {
        var blockEntity = level().m_7702_(pos);
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }

    @Nullable
    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, @Nullable Object value) {
        values.put(key, value);
    }
}
