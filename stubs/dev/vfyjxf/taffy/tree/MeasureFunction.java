// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.tree.MeasureFunction (a stand-in, not the library's code).
// Sizes a leaf from its content (text, images).
package dev.vfyjxf.taffy.tree;

/** Measures a leaf's content box; NaN arguments are unknown or unbounded. */
@FunctionalInterface
public interface MeasureFunction {
    /** Returns {width, height} of the content. */
    float[] measure(float knownWidth, float knownHeight, float availableWidth, float availableHeight);
}
