// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.TaffyPosition (a stand-in, not the library's code).
// In-flow or absolutely positioned.
package dev.vfyjxf.taffy.style;

/** Whether a node takes part in the flow or is placed by its insets. */
public enum TaffyPosition { RELATIVE, ABSOLUTE }
