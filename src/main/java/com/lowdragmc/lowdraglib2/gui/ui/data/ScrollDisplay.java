package com.lowdragmc.lowdraglib2.gui.ui.data;

/**
 * When a scroller view shows a scroll bar: while its content overflows, or never.
 */
public enum ScrollDisplay {
    AUTO, NEVER
}
