// Stand-in for Forge 1.20.1's net.minecraftforge.api.distmarker.Dist (a stand-in, not Forge's code).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
