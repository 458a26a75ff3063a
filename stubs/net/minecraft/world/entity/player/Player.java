// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (a stand-in, not the game's code).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
}
