// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.FlexDirection (a stand-in, not the library's code).
// The main axis of a flex container.
package dev.vfyjxf.taffy.style;

/** The main axis. */
public enum FlexDirection { ROW, COLUMN }
