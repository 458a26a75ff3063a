package com.lowdragmc.lowdraglib2.gui.ui.elements;

/**
 * A text input for longer text; for now it edits like a {@link TextField}.
 */
public class TextArea extends TextField {
}
