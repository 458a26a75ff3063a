package com.lowdragmc.lowdraglib2.editor.ui;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The shape of an editor's window tree and the views docked by path into its panes.
 */
public record EditorLayout(@Nullable SplittableWindow.LayoutConfig layoutConfig, List<SlotEntry> slots) {

    /**
     * Views docked into the leaf at a path of "f" (first) and "s" (second) steps from the root,
     * the selected one shown (the last one when null).
     */
    public record SlotEntry(String path, List<String> viewNames, @Nullable String selected) {}
}
