package com.lowdragmc.lowdraglib2.test.uitest;

import com.google.common.collect.ImmutableList;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.ModelElement;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

import org.joml.Vector2f;

/** A point on a {@link GraphView}, for scenarios that drive the graph canvas itself. */
public final class CanvasPoints {

    private CanvasPoints() {}

    /**
     * A point over the bare canvas: one whose hit element lies inside the canvas and has no
     * model element on its path. It is found by a search rather than assumed.
     */
    public static Vector2f emptySpot(TestContext ctx, GraphView view) {
        // The default scans from 0.80 down to 0.15 of the canvas height, so rows near the bottom
        // are tried first.
        return emptySpot(ctx, view, 0.80f, 0.15f);
    }

    /**
     * Scans rows from {@code fromY} to {@code toY} in steps of 0.05 of the canvas height, each row
     * from 0.1 to 0.9 of its width, and returns the first empty point.
     */
    public static Vector2f emptySpot(TestContext ctx, GraphView view, float fromY, float toY) {
        var canvas = view.graphView;
        var bounds = ElementBounds.of(canvas);
        var ui = ctx.requireUI();

        // The step's sign follows the order of the bounds, and the loop test flips with it, so
        // either order ends. When fromY equals toY, exactly one row is scanned.
        float dy = fromY > toY ? -0.05f : 0.05f;
        for (float fy = fromY; dy < 0 ? fy >= toY : fy <= toY; fy += dy) {
            // The columns keep a tenth of the width clear on each side, away from the canvas
            // edges.
            for (float fx = 0.10f; fx <= 0.90f; fx += 0.05f) {
                float x = bounds.x() + bounds.width() * fx;
                float y = bounds.y() + bounds.height() * fy;

                var hit = ui.hitTestAtScreen(x, y);
                // A null hit, a hit outside the canvas, or any model element on the path rules the
                // point out.
                if (hit != null
                        && hit.getStructurePath().contains(canvas)
                        && !hit.getStructurePath().stream().anyMatch(ModelElement.class::isInstance)) {
                    return new Vector2f(x, y);
                }
            }
        }
        // Failing loudly here is better than returning a point that might land on a node.
        throw new IllegalStateException("no empty spot on the graph canvas " + bounds);
    }
}
