/*
 * Checks the Layered graph layout on a four-node test graph. Nodes are placed in columns by the
 * furthest path feeding them, and the result is shifted so its top-left corner matches the nodes'
 * starting positions.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Layered auto layout that the graph demo picks from the menu. */
class LayeredLayoutTest {

    @Test
    void eachNodeGoesOneColumnRightOfItsFurthestFeederAndTheCornerStays() {
        var model = new TestGraph().graphModel;
        var a = model.createNodeModel(new TestAddNode(), new Vector2f(300, 50));
        var b = model.createNodeModel(new TestAddNode(), new Vector2f(100, 300));
        var c = model.createNodeModel(new TestAddNode(), new Vector2f(500, 10));
        var d = model.createNodeModel(new TestAddNode(), new Vector2f(700, 200));
        // a -> b -> c, and d -> c: c is fed from column 1 (b), so it goes to column 2.
        model.createWire(b.getInputsById().get("in1"), a.getOutputsById().get("out"));
        model.createWire(c.getInputsById().get("in1"), b.getOutputsById().get("out"));
        model.createWire(c.getInputsById().get("in2"), d.getOutputsById().get("out"));
        // Every node is sized 50x30, so one column step is that width plus the 40 gap the asserts
        // expect.
        var at = GraphLayoutAlgorithm.LAYERED.layout(model, n -> new Vector2f(50, 30));

        assertEquals(at.get(a).x, at.get(d).x);
        assertEquals(at.get(a).x + 50 + 40, at.get(b).x);
        assertEquals(at.get(b).x + 50 + 40, at.get(c).x);
        // 100 is the smallest starting x (b's) and 10 the smallest starting y (c's), so the
        // laid-out block keeps that corner.
        assertEquals(100, at.get(a).x);
        assertTrue(at.values().stream().allMatch(p -> p.y >= 10) && at.values().stream().anyMatch(p -> p.y == 10), at.toString());
    }
}
