// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentContents (a stand-in, not the game's code).
package net.minecraft.network.chat;

public interface ComponentContents {
}
