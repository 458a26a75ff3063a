// Stand-in for Forge 1.20.1's net.minecraftforge.network.NetworkDirection (a stand-in, not Forge's code).
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}
