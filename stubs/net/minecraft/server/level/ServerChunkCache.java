// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache (a stand-in, not the game's code).
package net.minecraft.server.level;

public class ServerChunkCache {
    /** chunkMap */
    public final ChunkMap f_8325_;

    ServerChunkCache(ServerLevel level) {
        this.f_8325_ = new ChunkMap(level);
    }
}
