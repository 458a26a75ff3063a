package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Rules by class name, each styling an element of that class as it attaches to a UI using this
 * sheet.
 */
public class Stylesheet {
    private final Map<String, Consumer<UIElement>> rules = new HashMap<>();

    public Stylesheet rule(String className, Consumer<UIElement> rule) {
        rules.put(className, rule);
        return this;
    }

    public void apply(UIElement element) {
        rules.forEach((className, rule) -> {
            if (element.hasClass(className)) rule.accept(element);
        });
    }
}
