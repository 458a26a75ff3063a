/*
 * Shows a graph's nodes on a zoomable canvas and lets the user select, drag and auto-arrange them.
 * Each NodeModel's position, in graph units, is the source of truth: drags, layouts and undo write
 * to it, and place() then repositions every NodeElement from it with the shared zoom and offsets.
 * The inner Canvas reads the node map, the selection and the graph's wires to draw highlights and
 * connections.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/**
 * Shows a graph on a canvas ({@link #graphView}) at a zoom: nodes are dragged by their titles and
 * selected by pressing them (Ctrl+A selects all, a click on the bare canvas none); a right click on
 * the bare canvas opens its context menu ({@code __node-graph-view_context-menu__}) with Auto
 * Layout; Ctrl+Z undoes the last move or layout.
 */
public class GraphView extends UIElement {
    private static final IGuiTexture SELECTED = new SDFRectTexture().setRadius(4).setColor(0xFFFFC040);
    private static final String CONTEXT_MENU = "__node-graph-view_context-menu__";

    /** The canvas the nodes sit on, wires drawn beneath them. */
    public final UIElement graphView = new Canvas();
    private final Map<NodeModel, NodeElement> nodes = new LinkedHashMap<>();
    private final Set<NodeModel> selected = new LinkedHashSet<>();
    /**
     * Newest snapshot first: pushUndo adds at the head and undo polls from the head, so undo
     * restores the most recent state.
     */
    private final Deque<Map<NodeModel, Vector2f>> undo = new ArrayDeque<>();
    @Nullable
    private Graph graph;
    /** Canvas px = offset + graph units * zoom. */
    private float zoom = 1, offsetX, offsetY;
    @Nullable
    private NodeElement grabbed;
    /**
     * These hold the mouse position at the press and the node's position at that moment; each drag
     * step sets an absolute position from them.
     */
    private float grabX, grabY;
    private final Vector2f grabFrom = new Vector2f();
    /**
     * Lets one drag gesture push exactly one undo snapshot, taken before its first move.
     */
    private boolean moved;

    public GraphView() {
        focusable = true;
        style(s -> s.backgroundTexture(new ColorRectTexture(0xFF1B1D22)));
        graphView.layout(l -> l.widthPercent(100).heightPercent(100)).getLayout().style.overflowHidden = true;
        addChild(graphView);
        graphView.addEventListener("click", e -> {
            // A click that bubbles up from a node has another target, so only the bare canvas
            // clears the selection or opens the menu.
            if (e.target != graphView) return;
            if (e.button == 0) selected.clear();
            if (e.button == 1) openContextMenu(e.x, e.y);
        });
        addEventListener("keyDown", e -> {
            if ((e.modifiers & GLFW.GLFW_MOD_CONTROL) == 0) return;
            if (e.keyCode == GLFW.GLFW_KEY_A) selected.addAll(nodes.keySet());
            else if (e.keyCode == GLFW.GLFW_KEY_Z) undo();
            else return;
            // Only Ctrl+A and Ctrl+Z are consumed; any other Ctrl key hits the return above and
            // keeps propagating.
            e.stopPropagation();
        });
    }

    /** Shows the graph. */
    public void loadGraph(Graph graph) {
        this.graph = graph;
        for (var element : graph.graphModel.getNodeModels()) {
            // Elements that are not NodeModels get no element, so they are never drawn, selected
            // or laid out.
            if (!(element instanceof NodeModel model)) continue;
            var node = new NodeElement(model);
            node.addEventListener("mouseDown", e -> press(node, e));
            node.addEventListener("drag", e -> drag(node, e));
            nodes.put(model, node);
            graphView.addChild(node);
        }
        place();
    }

    @Nullable
    public Graph getGraph() {
        return graph;
    }

    /** The selected nodes. */
    public Collection<NodeModel> getSelected() {
        return Collections.unmodifiableSet(selected);
    }

    /** The element showing the node, or null. */
    @Nullable
    public ModelElement getModelElement(NodeModel model) {
        return nodes.get(model);
    }

    /** Zooms (up to 1) and centres so that every node fits the canvas with this many GUI px around. */
    public void fitGraphChildren(int padding) {
        if (nodes.isEmpty()) return;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (var model : nodes.keySet()) {
            var pos = model.getPosition();
            var size = NodeElement.sizeOf(model);
            minX = Math.min(minX, pos.x);
            minY = Math.min(minY, pos.y);
            maxX = Math.max(maxX, pos.x + size.x);
            maxY = Math.max(maxY, pos.y + size.y);
        }
        float w = graphView.getSizeWidth(), h = graphView.getSizeHeight();
        // For a 400x300 canvas, padding 10 and nodes spanning 760x280 units from 0,0, zoom is
        // min(1, 380/760, 280/280) = 0.5, offsetX (400-380)/2 = 10 and offsetY (300-140)/2 = 80.
        // Zoom stays between 0.05 and 1.
        zoom = Math.max(0.05f, Math.min(1, Math.min((w - 2 * padding) / (maxX - minX), (h - 2 * padding) / (maxY - minY))));
        offsetX = (w - (maxX - minX) * zoom) / 2 - minX * zoom;
        offsetY = (h - (maxY - minY) * zoom) / 2 - minY * zoom;
        place();
    }

    /** Lays the nodes out by the algorithm, undoably. */
    private void autoLayout(GraphLayoutAlgorithm algorithm) {
        if (graph == null) return;
        // The snapshot is taken before any position changes, so undo can put every node back.
        pushUndo();
        algorithm.layout(graph.graphModel, NodeElement::sizeOf).forEach((model, pos) -> model.getPosition().set(pos));
        place();
    }

    /** Puts the nodes back where they were before the last move or layout. */
    private void undo() {
        var last = undo.poll();
        if (last == null) return;
        last.forEach((model, pos) -> model.getPosition().set(pos));
        place();
    }

    private void pushUndo() {
        var snapshot = new LinkedHashMap<NodeModel, Vector2f>();
        // Each position is copied, because later moves change the model's vector in place.
        nodes.keySet().forEach(model -> snapshot.put(model, new Vector2f(model.getPosition())));
        undo.push(snapshot);
    }

    private void place() {
        // Every node gets the same offset and zoom, so all of them move together after any change.
        nodes.values().forEach(node -> node.place(offsetX, offsetY, zoom));
    }

    private void press(NodeElement node, UIEvent e) {
        // Cleared first, so a right or middle press ends an earlier grab and drags nothing.
        grabbed = null;
        if (e.button != 0) return;
        // Pressing a node that is already selected keeps the whole selection, but only the pressed
        // node is dragged.
        if (!selected.contains(node.model)) {
            selected.clear();
            selected.add(node.model);
        }
        // Only a press inside the title's element tree grabs the node; a press on its body selects
        // it without dragging.
        grabbed = e.target.getStructurePath().contains(node.getNodeTittle()) ? node : null;
        grabX = e.x;
        grabY = e.y;
        grabFrom.set(node.model.getPosition());
        moved = false;
    }

    private void drag(NodeElement node, UIEvent e) {
        if (grabbed != node) return;
        if (!moved) pushUndo();
        moved = true;
        // Mouse movement is divided by zoom to give graph units: at zoom 0.5, moving 20 px right
        // from a grab at x 100 puts the node at 140.
        node.model.getPosition().set(grabFrom.x + (e.x - grabX) / zoom, grabFrom.y + (e.y - grabY) / zoom);
        place();
    }

    private void openContextMenu(float x, float y) {
        var menu = new Menu().branch("graph.auto_layout", sub -> {
            for (var algorithm : GraphLayoutAlgorithm.values()) sub.leaf(algorithm.getTranslationKey(), () -> autoLayout(algorithm));
        });
        menu.addClass(CONTEXT_MENU);
        menu.openAt(getModularUI(), x, y);
    }

    /** The canvas: wires as right-angled lines from each output to the input it feeds. */
    private class Canvas extends UIElement {
        @Override
        protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (graph == null) return;
            for (var model : selected) {
                var node = nodes.get(model);
                SELECTED.draw(graphics, mouseX, mouseY, node.getPositionX() - 1.5f, node.getPositionY() - 1.5f,
                        node.getSizeWidth() + 3, node.getSizeHeight() + 3, partialTick);
            }
            // Thickness follows the zoom but never drops below 1 px: zoom 0.25 gives 1, zoom 1
            // gives 2.
            float t = Math.max(1, 2 * zoom);
            for (var wire : graph.graphModel.getWires()) {
                var from = nodes.get(wire.output().node());
                var to = nodes.get(wire.input().node());
                if (from == null || to == null) continue;
                float[] a = from.anchor(wire.output()), b = to.anchor(wire.input());
                // Each wire is three bars: along a's row to the middle column, along that column,
                // then along b's row to b. With a at (10,20) and b at (50,60), the middle column
                // is at 30.
                float mid = (a[0] + b[0]) / 2;
                IGuiTexture.fill(graphics, Math.min(a[0], mid), a[1] - t / 2, Math.abs(mid - a[0]), t, 0xFFB0B4BC);
                // This bar is t longer and starts t/2 earlier, so it covers the corners where it
                // meets the two horizontal bars.
                IGuiTexture.fill(graphics, mid - t / 2, Math.min(a[1], b[1]) - t / 2, t, Math.abs(b[1] - a[1]) + t, 0xFFB0B4BC);
                IGuiTexture.fill(graphics, Math.min(mid, b[0]), b[1] - t / 2, Math.abs(b[0] - mid), t, 0xFFB0B4BC);
            }
        }
    }
}
