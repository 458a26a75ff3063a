// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.AlignItems (a stand-in, not the library's code).
// Cross-axis alignment of the items in a flex line.
package dev.vfyjxf.taffy.style;

/** How items sit on the cross axis. */
public enum AlignItems { START, CENTER, STRETCH }
