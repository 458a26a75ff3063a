package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeDefinition;

import java.util.List;

/**
 * A node adding its inputs "in1" and "in2" into its output "out".
 */
public class TestAddNode implements NodeDefinition {

    @Override
    public String getTitle() {
        return "Add";
    }

    @Override
    public List<String> getInputs() {
        return List.of("in1", "in2");
    }

    @Override
    public List<String> getOutputs() {
        return List.of("out");
    }
}
