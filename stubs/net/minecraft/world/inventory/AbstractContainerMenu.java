// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (a stand-in, not the game's code).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
