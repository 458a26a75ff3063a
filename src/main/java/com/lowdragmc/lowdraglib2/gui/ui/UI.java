package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import org.jetbrains.annotations.Nullable;

/**
 * A UI tree: its root element and the stylesheet applied to its elements when they attach.
 */
public final class UI {
    public final UIElement rootElement;
    @Nullable
    public final Stylesheet stylesheet;

    private UI(UIElement rootElement, @Nullable Stylesheet stylesheet) {
        this.rootElement = rootElement;
        this.stylesheet = stylesheet;
    }

    public static UI of(UIElement root) {
        return new UI(root, null);
    }

    public static UI of(UIElement root, Stylesheet stylesheet) {
        return new UI(root, stylesheet);
    }
}
