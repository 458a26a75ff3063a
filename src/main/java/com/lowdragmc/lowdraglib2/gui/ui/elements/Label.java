package com.lowdragmc.lowdraglib2.gui.ui.elements;

/**
 * A text element showing a string.
 */
public class Label extends TextElement {
}
