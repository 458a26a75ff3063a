// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.Toast (a stand-in, not the game's code).
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}
