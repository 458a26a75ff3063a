package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

/**
 * A node's input or output port, by its id.
 */
public record PortModel(NodeModel node, String id, boolean input) {}
