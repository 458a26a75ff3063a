package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import java.util.List;

/**
 * What a kind of node is: its title and the ids of its input and output ports.
 */
public interface NodeDefinition {
    String getTitle();

    List<String> getInputs();

    List<String> getOutputs();
}
