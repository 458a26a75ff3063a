// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.AlignContent (a stand-in, not the library's code).
// Distribution of space along an axis; the nodes use it as justify-content.
package dev.vfyjxf.taffy.style;

/** How free space is spread between items. */
public enum AlignContent { CENTER, SPACE_BETWEEN }
