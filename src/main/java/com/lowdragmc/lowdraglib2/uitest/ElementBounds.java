package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * An element's laid-out box in GUI pixels of the game window.
 */
public record ElementBounds(float x, float y, float width, float height) {

    public static ElementBounds of(UIElement element) {
        return new ElementBounds(element.getPositionX(), element.getPositionY(), element.getSizeWidth(), element.getSizeHeight());
    }

    public float centerX() {
        return x + width / 2;
    }

    public float centerY() {
        return y + height / 2;
    }
}
