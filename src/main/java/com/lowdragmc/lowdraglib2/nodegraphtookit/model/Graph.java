package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

/**
 * A kind of graph, holding the model of its nodes and wires; subclasses name the kind.
 */
public abstract class Graph {
    public final GraphModel graphModel = new GraphModel();
}
