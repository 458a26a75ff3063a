/*
 * Holds the texture drawn behind an element; null, the default, leaves the background undrawn.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import org.jetbrains.annotations.Nullable;

/**
 * An element's look.
 */
public class Style {
    @Nullable
    IGuiTexture background;

    public Style backgroundTexture(@Nullable IGuiTexture texture) {
        this.background = texture;
        return this;
    }
}
