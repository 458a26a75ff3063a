// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLLoader (a stand-in, not Forge's code).
package net.minecraftforge.fml.loading;

public class FMLLoader {
    /** The stand-in starts are a development environment. */
    public static boolean isProduction() { return false; }
}
