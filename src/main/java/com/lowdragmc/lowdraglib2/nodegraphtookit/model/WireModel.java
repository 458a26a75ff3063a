package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

/**
 * A wire carrying an output port's value into an input port.
 */
public record WireModel(PortModel input, PortModel output) {}
