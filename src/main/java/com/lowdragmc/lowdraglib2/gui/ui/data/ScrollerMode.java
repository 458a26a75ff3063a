package com.lowdragmc.lowdraglib2.gui.ui.data;

/**
 * The axes a scroller view scrolls along.
 */
public enum ScrollerMode {
    VERTICAL, HORIZONTAL
}
