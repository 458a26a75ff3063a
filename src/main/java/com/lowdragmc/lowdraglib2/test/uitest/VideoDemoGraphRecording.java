/*
 * Node lookups go by the uid that graphUI stores in the test context under each key, so node,
 * titleOf and positions all depend on graphUI having run first. After the drag, a snapshot of all
 * positions is saved as "moved". That snapshot is the baseline for telling that auto layout
 * changed something and for checking that the undo restored it. Each graph(ctx) call finds the
 * view again through its #graph id.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIRecording;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

/// Drags a node of a scrambled graph by its title, tidies the graph through the context
/// menu's Auto Layout, undoes that with Ctrl+Z and selects everything with Ctrl+A. The
/// chain is wired so that each node's output feeds the next node's input, a through e.
///
/// The context menu is zoomed into with room for its submenu while that submenu is open.
@LDLRegisterClient(name = "demo_graph", registry = "ldlib2:ui_recording",
        group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class VideoDemoGraphRecording implements UIRecording {

    /**
     * The chain order of the node keys; each index matches the seed position in graphUI and the
     * order of the list that positions returns.
     */
    private static final String[] NODES = { "a", "b", "c", "d", "e" };

    @Override
    public void configure(ScenarioOptions options) {
        options.tags("demo").guiScale(4);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The count of rendered node elements gates the framing step until all five exist, and
        // settleMs gives the view 250 ms after fitGraphChildren before the 1920x1080 take starts.
        s.openModularUI("a scrambled graph", VideoDemoGraphRecording::graphUI)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#graph")
                .waitUntil("the nodes are laid out", c -> c.count(".__node-element__") == NODES.length)
                .step("frame the graph", c -> graph(c).fitGraphChildren(80))
                .settleMs(250)
                .take("graph", o -> o.size(1920, 1080).burnCaptions("en"), t -> t
                        .caption("Drag a node by its title").caption("zh", "按住标题拖动节点").hold(500)
                        .drag("node e by its title", c -> titleOf(c, "e"), c -> {
                            // The title's bounds are read again at drag time, so the drop lands 70
                            // right and 70 down of wherever the framed view shows node e; the
                            // following check compares node e against its seed position 520,120.
                            var title = ElementBounds.of(titleOf(c, "e"));
                            return new float[] { title.centerX() + 70, title.centerY() + 70 };
                        })
                        .hold(300)
                        .step("remember where the nodes are", c -> c.put("moved", positions(c)))
                        .check("the drag moved node e",
                                c -> !node(c, "e").getPosition().equals(520, 120))

                        .clickAt("an empty spot, to clear the selection", VideoDemoGraphRecording::emptySpot, 0)

                        .caption("Right click the canvas for the context menu").caption("zh", "在画布上右键打开菜单")
                        .clickAt("an empty spot on the canvas", VideoDemoGraphRecording::emptySpot, 1)
                        .waitUntil("the context menu is open",
                                c -> c.count(".__node-graph-view_context-menu__") > 0)
                        .zoomTo("the context menu, with room for its submenu", c -> {
                            // The zoom area keeps the menu's top-left corner but is 2.3 times as
                            // wide and 1.5 times as tall, so the submenu that opens beside it
                            // stays in view; a 100x80 menu gives a 230x120 area.
                            var menu = c.el(".__node-graph-view_context-menu__").bounds();
                            return new float[] { menu.x(), menu.y(), menu.width() * 2.3f, menu.height() * 1.5f };
                        }, 600)

                        .caption("Auto Layout, Layered tidies the whole graph")
                        .caption("zh", "自动布局 → 分层，一键整理整张图")
                        .hover("the Auto Layout entry", c -> ContextMenus.branch(c, "graph.auto_layout"))
                        .hold(350)
                        .click("the Layered entry", c -> ContextMenus.leaf(c, GraphLayoutAlgorithm.LAYERED.getTranslationKey()), 0)
                        .zoomOut(700)
                        .waitUntil("the graph is rearranged", c -> !positions(c).equals(c.get("moved")))
                        .hold(600)

                        .caption("Ctrl+Z undoes it").caption("zh", "Ctrl+Z 撤销").key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL).hold(900)
                        .check("ctrl+Z put every node back where the drag left it", c -> {
                            // Every node must be within 0.5 of its post-drag position, so the
                            // whole layout has to be reverted, not just some nodes; both lists
                            // come from positions, so they pair up by index.
                            @SuppressWarnings("unchecked")
                            var moved = (List<Vector2f>) c.get("moved");
                            var now = positions(c);
                            for (int i = 0; i < NODES.length; i++) {
                                if (now.get(i).distance(moved.get(i)) > 0.5f) return false;
                            }
                            return true;
                        })

                        .caption("Ctrl+A selects everything").caption("zh", "Ctrl+A 全选").key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL).hold(1200))
                .check("every node is selected", c -> graph(c).getSelected().size() >= NODES.length)
                .closeScreen();
    }

    /// A point on the canvas with no node under it.
    private static float[] emptySpot(TestContext ctx) {
        // The point comes from CanvasPoints.emptySpot with the fractions 0.45 and 0.80 and is
        // unpacked into the {x, y} array that clickAt takes. The left click that clears the
        // selection and the right click that opens the menu both use it.
        var spot = CanvasPoints.emptySpot(ctx, graph(ctx), 0.45f, 0.80f);
        return new float[]{ spot.x, spot.y };
    }

    /// The title element the editor renders for a node.
    private static UIElement titleOf(TestContext ctx, String key) {
        // The node's model is mapped to the element the view renders for it; if that element is
        // not a NodeElement or has no title, the drag has nothing to grab, so this throws instead.
        var element = graph(ctx).getModelElement(node(ctx, key));
        if (element instanceof NodeElement node && node.getNodeTittle() != null) {
            return node.getNodeTittle();
        }
        throw new IllegalStateException("no node title to grab for " + key);
    }

    private static GraphView graph(TestContext ctx) {
        return ctx.el("#graph").as(GraphView.class);
    }

    /// Nodes are found by the uid they were created with.
    private static NodeModel node(TestContext ctx, String key) {
        // The uid stored under the key by graphUI is matched against the model's nodes, which
        // still works after drags and layouts move them; only NodeModel instances qualify, and a
        // missing node throws.
        var uid = (UUID) ctx.get(key);
        for (var candidate : graph(ctx).getGraph().graphModel.getNodeModels()) {
            if (uid.equals(candidate.getUid()) && candidate instanceof NodeModel nodeModel) {
                return nodeModel;
            }
        }
        throw new IllegalStateException("node " + key + " is not in the graph");
    }

    /**
     * Each position is copied into a new Vector2f, so later moves do not alter a stored snapshot
     * such as "moved"; the list follows NODES order.
     */
    private static List<Vector2f> positions(TestContext ctx) {
        return Arrays.stream(NODES)
                .map(key -> new Vector2f(node(ctx, key).getPosition()))
                .toList();
    }

    private static ModularUI graphUI(TestContext ctx) {
        ScenarioPreferences.isolate(ctx, "video_demo");

        var root = new UIElement().setId("root");
        root.layout(l -> l.widthPercent(100).heightPercent(100));
        var view = new GraphView();
        view.setId("graph");
        view.layout(l -> l.widthPercent(100).heightPercent(100));
        root.addChildren(view);

        var graph = new TestGraph();
        // Scattered starting positions, so auto layout has something to tidy.
        Vector2f[] seed = {
                new Vector2f(980, 40), new Vector2f(80, 230), new Vector2f(1120, 200),
                new Vector2f(0, 0), new Vector2f(520, 120)
        };
        // Each node is created at its seed position, and its uid is saved in the context under its
        // key so that later steps can find it again.
        var models = new NodeModel[NODES.length];
        for (int i = 0; i < NODES.length; i++) {
            models[i] = graph.graphModel.createNodeModel(new TestAddNode(), seed[i]);
            ctx.put(NODES[i], models[i].getUid());
        }
        // Each node's output feeds the next node's input.
        for (int i = 0; i + 1 < models.length; i++) {
            // The loop runs while i+1 is in range, so four wires join the five nodes, each from
            // the out port of node i into the in1 port of node i+1.
            graph.graphModel.createWire(
                    models[i + 1].getInputsById().get("in1"),
                    models[i].getOutputsById().get("out"));
        }

        view.loadGraph(graph);
        return new ModularUI(UI.of(root), ctx.player());
    }
}
