// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (a stand-in, not the game's code).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + name + "']";
    }
}
