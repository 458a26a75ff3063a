// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.FlexDirection (a stand-in, not the library's code).
// The main axis of a flex container.
package dev.vfyjxf.taffy.style;

/** The main axis and its direction. */
public enum FlexDirection { ROW, COLUMN, ROW_REVERSE, COLUMN_REVERSE }
