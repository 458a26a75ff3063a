package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * An element of a graph view that shows one of the graph's models; the bare canvas is none.
 */
public abstract class ModelElement extends UIElement {
}
