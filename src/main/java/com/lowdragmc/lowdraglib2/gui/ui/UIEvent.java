package com.lowdragmc.lowdraglib2.gui.ui;

/**
 * An event sent to its target's listeners and then, unless stopped, to each ancestor's. Types:
 * mouseDown, click, mouseEnter (not bubbling), drag, wheel, keyDown, charTyped, focusOut,
 * removed (not bubbling), change.
 */
public class UIEvent {
    public final String type;
    public final UIElement target;
    /** pointer position in GUI px */
    public float x, y;
    /** wheel amount */
    public float delta;
    public int button, keyCode, modifiers;
    public char codePoint;
    boolean stopped;

    public UIEvent(String type, UIElement target) {
        this.type = type;
        this.target = target;
    }

    public void stopPropagation() {
        stopped = true;
    }
}
