// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids (a stand-in, not the game's code).
package net.minecraft.world.level.material;

import net.minecraftforge.registries.ForgeRegistries;

public class Fluids {
    public static final Fluid f_76191_ = register("empty");
    public static final Fluid f_76193_ = register("water");

    private static Fluid register(String name) {
        var fluid = new Fluid();
        ForgeRegistries.FLUIDS.register(name, fluid);
        return fluid;
    }
}
