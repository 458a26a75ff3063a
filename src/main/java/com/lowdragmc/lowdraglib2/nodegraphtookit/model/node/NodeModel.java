package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Vector2f;

/**
 * A node of a graph: its definition, its ports by id and its position in graph units.
 */
public class NodeModel extends GraphElementModel {
    private final NodeDefinition definition;
    private final Vector2f position;
    private final Map<String, PortModel> inputs = new LinkedHashMap<>(), outputs = new LinkedHashMap<>();

    public NodeModel(NodeDefinition definition, Vector2f position) {
        this.definition = definition;
        this.position = position;
        definition.getInputs().forEach(id -> inputs.put(id, new PortModel(this, id, true)));
        definition.getOutputs().forEach(id -> outputs.put(id, new PortModel(this, id, false)));
    }

    public NodeDefinition getDefinition() {
        return definition;
    }

    /** The live position: setting it moves the node. */
    public Vector2f getPosition() {
        return position;
    }

    public Map<String, PortModel> getInputsById() {
        return Collections.unmodifiableMap(inputs);
    }

    public Map<String, PortModel> getOutputsById() {
        return Collections.unmodifiableMap(outputs);
    }
}
