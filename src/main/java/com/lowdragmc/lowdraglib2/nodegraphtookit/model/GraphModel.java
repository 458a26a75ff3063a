package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeDefinition;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector2f;

/**
 * The nodes of a graph and the wires between their ports.
 */
public class GraphModel {
    private final List<GraphElementModel> nodes = new ArrayList<>();
    private final List<WireModel> wires = new ArrayList<>();

    /** Adds a node of that definition at a position (copied). */
    public NodeModel createNodeModel(NodeDefinition definition, Vector2f position) {
        var node = new NodeModel(definition, new Vector2f(position));
        nodes.add(node);
        return node;
    }

    /** Wires an output port into an input port, the downstream input first. */
    public WireModel createWire(PortModel input, PortModel output) {
        var wire = new WireModel(input, output);
        wires.add(wire);
        return wire;
    }

    public List<GraphElementModel> getNodeModels() {
        return Collections.unmodifiableList(nodes);
    }

    public List<WireModel> getWires() {
        return Collections.unmodifiableList(wires);
    }
}
