// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.TaffyDisplay (a stand-in, not the library's code).
// Shown as a flex container, or not laid out at all.
package dev.vfyjxf.taffy.style;

/** Whether a node is laid out. */
public enum TaffyDisplay { FLEX, NONE }
