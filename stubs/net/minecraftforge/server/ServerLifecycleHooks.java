// Stand-in for Forge 1.20.1's net.minecraftforge.server.ServerLifecycleHooks (a stand-in, not Forge's code).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the server as it starts. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
