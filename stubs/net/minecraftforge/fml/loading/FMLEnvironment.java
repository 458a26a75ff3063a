// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLEnvironment (a stand-in, not Forge's code).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side being run; each start sets it before the mods load. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
