package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * An element found by {@link TestContext#el}, {@link TestContext#all} or a {@link Query}.
 */
public record ElementHandle(UIElement element) {

    /** The element as the given type; throws when it is not one. */
    public <T> T as(Class<T> type) {
        if (!type.isInstance(element)) {
            throw new AssertionError(element.getClass().getSimpleName() + " is not a " + type.getSimpleName());
        }
        return type.cast(element);
    }

    public ElementBounds bounds() {
        return ElementBounds.of(element);
    }
}
