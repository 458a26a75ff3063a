package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.Graph;

/**
 * The graph the node graph scenarios build.
 */
public class TestGraph extends Graph {
}
