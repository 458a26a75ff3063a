package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

import java.util.UUID;

/**
 * Anything a graph holds that keeps its identity, such as a node.
 */
public abstract class GraphElementModel {
    private final UUID uid = UUID.randomUUID();

    public UUID getUid() {
        return uid;
    }
}
