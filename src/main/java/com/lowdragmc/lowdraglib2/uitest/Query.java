package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.List;

/**
 * Elements of the open UI (its root included), narrowed step by step.
 */
public final class Query {
    private final List<UIElement> elements;

    Query(List<UIElement> elements) {
        this.elements = elements;
    }

    public Query type(Class<?> type) {
        return new Query(elements.stream().filter(type::isInstance).toList());
    }

    /** The only match; throws when there is none or more than one. */
    public ElementHandle one() {
        if (elements.size() != 1) throw new AssertionError("expected one match, found " + elements.size());
        return new ElementHandle(elements.get(0));
    }
}
