// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (a stand-in, not the game's code).
// The client's player; its tickCount advances with the client's ticks.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    /** A client without a window (the MP runner's) passes no Minecraft; the single-player one no level. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }
    /** closeContainer: closes the open screen */
    public void m_6915_() { minecraft.execute(() -> minecraft.m_91152_(null)); }
}
