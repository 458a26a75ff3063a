// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.TaffyStyle (a stand-in, not the library's code).
// The mutable style of a node, with the flexbox defaults.
package dev.vfyjxf.taffy.style;

import static dev.vfyjxf.taffy.style.TaffyDimension.AUTO;

/** Style of a layout node; null alignments mean stretch / start. */
public class TaffyStyle {
    private static final TaffyDimension ZERO = TaffyDimension.length(0);
    public TaffyDisplay display = TaffyDisplay.FLEX;
    public TaffyPosition position = TaffyPosition.RELATIVE;
    public FlexDirection flexDirection = FlexDirection.ROW;
    public AlignItems alignItems;
    public AlignContent justifyContent;
    public TaffyDimension width = AUTO, height = AUTO;
    public TaffyDimension paddingLeft = ZERO, paddingRight = ZERO, paddingTop = ZERO, paddingBottom = ZERO;
    /** Taken by an absolutely placed node only, as no caller gives an in-flow node a margin. */
    public TaffyDimension marginLeft = ZERO;
    public TaffyDimension left = AUTO, top = AUTO;
    public TaffyDimension gapRow = ZERO, gapColumn = ZERO;
    public float flexGrow = 0, flexShrink = 1;
    public TaffyDimension flexBasis = AUTO;
    public boolean overflowHidden = false;
}
