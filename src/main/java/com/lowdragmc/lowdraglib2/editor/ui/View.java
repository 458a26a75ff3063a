package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A panel of an editor, shown under its tab in a {@link ViewContainer}, docked in a pane or
 * floated into a window of its own. Its name identifies it in layouts.
 */
public class View extends UIElement {
    private final String name;

    public View(String name) {
        this.name = name;
        getLayout().style.flexGrow = 1;
        style(s -> s.backgroundTexture(new ColorRectTexture(0xFF1E1F22)));
    }

    public String getName() {
        return name;
    }

    /** The tab label: {@code editor.view.<name>}. */
    public Component getViewNameComponent() {
        return Component.m_237115_("editor.view." + name);
    }

    /** The container the view sits in; null while it sits in none. */
    @Nullable
    public ViewContainer getViewContainer() {
        for (var e = getParent(); e != null; e = e.getParent()) {
            if (e instanceof ViewContainer container) return container;
        }
        return null;
    }
}
