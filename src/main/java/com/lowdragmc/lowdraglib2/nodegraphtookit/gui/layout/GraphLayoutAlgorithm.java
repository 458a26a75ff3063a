package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.joml.Vector2f;

/**
 * Ways to arrange a graph's nodes, offered under the view's Auto Layout menu.
 */
public enum GraphLayoutAlgorithm {
    /** Columns along the wires: each node one column right of the furthest node feeding it. */
    LAYERED("graph.auto_layout.layered");

    private static final float GAP_X = 40, GAP_Y = 20;
    private final String translationKey;

    GraphLayoutAlgorithm(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** The new position of every node, given their sizes; the graph's top-left corner stays. */
    public Map<NodeModel, Vector2f> layout(GraphModel model, Function<NodeModel, Vector2f> size) {
        var nodes = new ArrayList<NodeModel>();
        for (var element : model.getNodeModels()) if (element instanceof NodeModel node) nodes.add(node);
        var layer = new HashMap<NodeModel, Integer>();
        nodes.forEach(n -> layer.put(n, 0));
        // longest path from the sources; a cycle stops growing after as many rounds as nodes
        for (int round = 0; round < nodes.size(); round++) {
            for (var wire : model.getWires()) layer.merge(wire.input().node(), layer.get(wire.output().node()) + 1, Math::max);
        }
        nodes.sort(Comparator.comparing((NodeModel n) -> layer.get(n)).thenComparing(n -> n.getPosition().y));
        var columns = new ArrayList<List<NodeModel>>();
        for (var node : nodes) {
            while (columns.size() <= layer.get(node)) columns.add(new ArrayList<>());
            columns.get(layer.get(node)).add(node);
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        for (var node : nodes) {
            minX = Math.min(minX, node.getPosition().x);
            minY = Math.min(minY, node.getPosition().y);
        }
        var out = new HashMap<NodeModel, Vector2f>();
        float x = minX;
        for (var column : columns) {
            float y = minY, width = 0;
            for (var node : column) {
                var s = size.apply(node);
                out.put(node, new Vector2f(x, y));
                y += s.y + GAP_Y;
                width = Math.max(width, s.x);
            }
            x += width + GAP_X;
        }
        return out;
    }
}
