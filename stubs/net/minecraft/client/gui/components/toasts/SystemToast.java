// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.SystemToast (a stand-in, not the game's code).
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final Component title;

    public SystemToast(SystemToastIds id, Component title, Component message) { this.title = title; }

    public enum SystemToastIds { PERIODIC_NOTIFICATION }
}
