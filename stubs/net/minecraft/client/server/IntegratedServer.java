// Stand-in for Minecraft 1.20.1's net.minecraft.client.server.IntegratedServer (a stand-in, not the game's code).
// The single-player server in the client's process.
package net.minecraft.client.server;

import java.util.function.BooleanSupplier;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /** tickServer: the stand-in's level has nothing of its own to tick. */
    @Override
    protected void m_5705_(BooleanSupplier hasTimeLeft) { }
}
