// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid (a stand-in, not the game's code).
package net.minecraft.world.level.material;

public class Fluid {
}
