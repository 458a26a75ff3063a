/*
 * Opens a three-node graph and right-clicks an empty spot of the canvas to bring up its context
 * menu, then picks Auto Layout, Layered. It then checks that focus is not left on the closed menu
 * and that ctrl+A still selects every node. graphUI isolates the preferences and builds the UI,
 * and both graph and emptySpot find the view through the "#graph" id that graphUI assigns.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/**
 * After the context menu closes, focus must not stay on it and ctrl+A must still
 * select the graph's nodes.
 */
@LDLRegisterClient(name = "menu_close_focus", registry = "ldlib2:ui_scenario", group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class MenuCloseFocusScenario implements UIScenario {
    /**
     * Sets the number of nodes created, the exact node-element count the layout wait expects, and
     * the lower bound for the selection after ctrl+A.
     */
    private static final int NODES = 3;

    @Override
    public void configure(ScenarioOptions options) {
        options.tags("menu", "graph", "ngt").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a small graph", MenuCloseFocusScenario::graphUI)
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .awaitElement("#graph")
            .waitUntil("the nodes are laid out", ctx -> ctx.count(".__node-element__") == NODES)
            .step("frame the graph", ctx -> graph(ctx).fitGraphChildren(80))
            .settleMs(200)
            // right click on an empty spot of the canvas to open the context menu
            .clickAt("an empty spot", MenuCloseFocusScenario::emptySpot, 1)
            .waitUntil("the context menu is open", ctx -> ctx.count(".__node-graph-view_context-menu__") > 0)
            .hover("the Auto Layout entry", ctx -> ContextMenus.branch(ctx, "graph.auto_layout"))
            .click("the Layered entry", ctx -> ContextMenus.leaf(ctx, GraphLayoutAlgorithm.LAYERED.getTranslationKey()), 0)
            .waitUntil("the menu is gone", ctx -> ctx.count(".__node-graph-view_context-menu__") == 0)
            // the focused element, if any, must still belong to an open UI
            .check("focus is not left on the closed menu", ctx -> {
                var focused = ctx.requireUI().getFocusedElement();
                ctx.log("focused " + (focused == null ? "nothing" : focused.getClass().getSimpleName()));
                // Passes when nothing is focused or the focused element still returns a ModularUI;
                // a focused element whose getModularUI is null fails.
                return focused == null || focused.getModularUI() != null;
            })
            .key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
            .check("ctrl+A still reaches the graph", ctx -> graph(ctx).getSelected().size() >= NODES)
            .closeScreen();
    }

    /** An empty spot of the graph canvas, as x and y coordinates. */
    private static float[] emptySpot(TestContext ctx) {
        // Turns the canvas point into the two-element x, y array that clickAt takes.
        var spot = CanvasPoints.emptySpot(ctx, graph(ctx));
        return new float[]{spot.x, spot.y};
    }

    private static GraphView graph(TestContext ctx) {
        return ctx.el("#graph").as(GraphView.class);
    }

    private static ModularUI graphUI(TestContext ctx) {
        // Preferences are isolated under the scenario's name before the graph view is created.
        ScenarioPreferences.isolate(ctx, "menu_close_focus");
        var root = new UIElement().setId("root");
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));

        var view = new GraphView();
        view.setId("graph");
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        root.addChildren(view);

        var graph = new TestGraph();
        var nodes = new NodeModel[NODES];
        // With NODES at 3 the positions are (400, 0), (200, 90) and (0, 180).
        for (int i = 0; i < NODES; i++) {
            // spread the nodes diagonally
            nodes[i] = graph.graphModel.createNodeModel(new TestAddNode(), new Vector2f(400 - i * 200, i * 90));
        }
        // Wires output "out" of node i into input "in1" of node i+1, which makes two wires for
        // three nodes; the i + 1 < NODES bound keeps the index inside the array.
        for (int i = 0; i + 1 < NODES; i++) {
            graph.graphModel.createWire(nodes[i + 1].getInputsById().get("in1"), nodes[i].getOutputsById().get("out"));
        }
        view.loadGraph(graph);
        return new ModularUI(UI.of(root), ctx.player());
    }
}
