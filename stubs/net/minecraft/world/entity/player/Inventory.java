// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (a stand-in, not the game's code).
package net.minecraft.world.entity.player;

public class Inventory {
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }
}
