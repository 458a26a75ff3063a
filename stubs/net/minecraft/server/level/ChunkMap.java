// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap (a stand-in, not the game's code).
// A player tracks the chunks within the view distance (10) of the chunk it stands in; when it moves, those coming
// into its view are sent to it and those leaving are forgotten.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    /** The chunk each moved player's view was last sent around. */
    private final Map<ServerPlayer, ChunkPos> viewCenters = new ConcurrentHashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers: those tracking the chunk; the edge-only flag (callers pass false) is not modelled. */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        return level.m_6907_().stream().filter(player -> inView(new ChunkPos(player.m_20183_()), pos.f_45578_, pos.f_45579_)).toList();
    }

    /** move: on the server thread, after the player moved. */
    public void m_140184_(ServerPlayer player) {
        var now = new ChunkPos(player.m_20183_());
        var before = viewCenters.put(player, now);
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                int x = now.f_45578_ + dx, z = now.f_45579_ + dz;
                if (before == null || !inView(before, x, z)) {
                    var pos = new ChunkPos(x, z);
                    player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(pos, level.m_46745_(new BlockPos(x << 4, 0, z << 4))));
                }
                if (before != null && !inView(now, before.f_45578_ + dx, before.f_45579_ + dz)) {
                    player.f_8906_.m_9829_(new ClientboundForgetLevelChunkPacket(before.f_45578_ + dx, before.f_45579_ + dz));
                }
            }
        }
    }

    private static boolean inView(ChunkPos center, int x, int z) {
        return Math.max(Math.abs(center.f_45578_ - x), Math.abs(center.f_45579_ - z)) <= 10;
    }
}
