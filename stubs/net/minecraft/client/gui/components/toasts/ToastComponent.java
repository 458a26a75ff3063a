// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.ToastComponent (a stand-in, not the game's code).
// The toasts waiting and showing (field names as the game's, read by reflection); none are shown or drawn.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ToastComponent {
    private final Deque<Toast> queued = new ArrayDeque<>();
    private final List<Toast> visible = new ArrayList<>();

    /** addToast: queued until a slot shows it (the stand-in shows none) */
    public void m_94922_(Toast toast) {
        queued.add(toast);
    }
}
