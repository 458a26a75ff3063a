/*
 * Drives a test editor through a series of layouts whose anchors are missing, repeated, nested
 * under their own name, or left unnamed, and checks the editor's split-window tree after each one.
 * The view count is recorded once the editor has a size, and intact compares every later count
 * against it, so that counting step must come before the first applied layout. intact walks the
 * tree through describe, which gathers structural problems and a path-coded dump of the tree.
 * carrying and contains answer the anchor-count and reachability questions asked by single checks,
 * and editor looks the Editor up again on every call.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorLayout;
import com.lowdragmc.lowdraglib2.editor.ui.SplittableWindow;
import com.lowdragmc.lowdraglib2.editor.ui.View;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Layouts with missing, repeated or self-nested anchors, and layouts that dock views into
 * unnamed panes, must leave the editor's window tree intact and keep every view docked.
 */
@LDLRegisterClient(name = "editor_layout_anchors", registry = "ldlib2:ui_scenario", group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class EditorLayoutAnchorScenario implements UIScenario {
    /**
     * Context key for the starting view count; intact reads it back with an int cast, so it has to
     * be stored before the first intact check runs.
     */
    private static final String VIEWS = "docked_views";

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("editor", "dock", "layout").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The wait on a positive center width holds back the view count and the layouts until the
        // editor has actually been laid out.
        s.openModularUI("editor", ctx -> new ModularUI(UI.of(new TestEditor()), ctx.player()))
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)
            .step("count the docked views", ctx -> ctx.put(VIEWS, editor(ctx).rootWindow.getAllViews().size()))
            .check("adding an ancestor as a child is refused", ctx -> {
                // Builds a parent-child pair and then tries to make the parent a child of its own
                // child; the check passes only if addChild throws IllegalArgumentException, and a
                // normal return fails it.
                UIElement parent = new UIElement();
                UIElement child = new UIElement();
                parent.addChild(child);
                try {
                    child.addChild(parent);
                    return false;
                } catch (IllegalArgumentException e) {
                    return true;
                }
            })
            .step("apply a layout whose center pane has no anchor", ctx ->
                editor(ctx).applyLayout(layout(null, "right")))
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .step("apply a layout naming the center pane", ctx ->
                editor(ctx).applyLayout(layout("center", "right")))
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .check("the center anchor is a pane of its own again", ctx -> {
                var editor = editor(ctx);
                // Passes only if the center window is a different object from the root, carries
                // the "center" anchor and can be reached from the root, which makes it a real pane
                // of the live tree.
                return editor.centerWindow != editor.rootWindow
                    && "center".equals(editor.centerWindow.getAnchorId())
                    && contains(editor.rootWindow, editor.centerWindow);
            })
            .step("apply a layout naming the right pane twice", ctx ->
                editor(ctx).applyLayout(layout("right", "right")))
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .check("one window carries the right anchor", ctx ->
                carrying(editor(ctx).rootWindow, "right") == 1)
            .step("apply a layout naming the root below itself", ctx ->
                editor(ctx).applyLayout(new EditorLayout(new SplittableWindow.LayoutConfig(
                    "root", false, 80f,
                    new SplittableWindow.LayoutConfig("root", false, 50f, null, null),
                    new SplittableWindow.LayoutConfig("right", false, 50f, null, null)
                ), List.of())))
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .check("one window carries the root anchor", ctx ->
                carrying(editor(ctx).rootWindow, "root") == 1)
            .step("dock views into two unnamed panes", ctx -> {
                // The names come from the live tree, so indexes 0 and 1 need at least two docked
                // views to exist.
                List<String> names = viewNames(ctx);
                // Both halves of this split have a null anchor, so the slot entries address them
                // with the ids "ff" and "fs", the same first/second letters that describe uses to
                // build paths.
                var panes = new SplittableWindow.LayoutConfig(null, true, 50f,
                    new SplittableWindow.LayoutConfig(null, false, 50f, null, null),
                    new SplittableWindow.LayoutConfig(null, false, 50f, null, null));
                var right = new SplittableWindow.LayoutConfig("right", false, 50f, null, null);
                editor(ctx).applyLayout(new EditorLayout(
                    new SplittableWindow.LayoutConfig("root", false, 80f, panes, right),
                    List.of(new EditorLayout.SlotEntry("ff", List.of(names.get(0)), null),
                            new EditorLayout.SlotEntry("fs", List.of(names.get(1)), null))));
            })
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .step("move every view out of them", ctx ->
                editor(ctx).applyLayout(new EditorLayout(layout("center", "right").layoutConfig(),
                    List.of(new EditorLayout.SlotEntry("s", viewNames(ctx), null)))))
            .frames(2)
            .check("the window tree is intact", EditorLayoutAnchorScenario::intact)
            .screenshot("01_after_layouts")
            .closeScreen();
    }

    /**
     * Builds a root split with value 80 into main and a right pane, where main splits center over
     * bottom with value 75; only the center and right anchors vary, so a caller can pass null for
     * center or repeat "right".
     */
    private static EditorLayout layout(@Nullable String centerAnchor, String rightAnchor) {
        var center = new SplittableWindow.LayoutConfig(centerAnchor, false, 50f, null, null);
        var bottom = new SplittableWindow.LayoutConfig("bottom", false, 50f, null, null);
        var main = new SplittableWindow.LayoutConfig(null, true, 75f, center, bottom);
        var right = new SplittableWindow.LayoutConfig(rightAnchor, false, 50f, null, null);
        return new EditorLayout(
            new SplittableWindow.LayoutConfig("root", false, 80f, main, right),
            List.of());
    }

    /**
     * The invariant none of this may break: a tree, every view reachable exactly once.
     */
    private static boolean intact(TestContext ctx) {
        // Throws instead of returning false, so the failure message carries both the problem list
        // and the structure dump; it returns true only when describe found nothing and the view
        // count still matches the recorded one.
        var root = editor(ctx).rootWindow;
        var structure = new StringBuilder();
        var problems = new StringBuilder();
        describe(root, "r", Collections.newSetFromMap(new IdentityHashMap<>()), structure, problems);
        // Example: if 5 views were recorded and a layout dropped one, problems gets " views 5->4;"
        // and the assertion fails.
        int views = root.getAllViews().size();
        if (views != (int) ctx.get(VIEWS)) {
            problems.append(" views ").append(ctx.get(VIEWS)).append("->").append(views).append(';');
        }
        if (!problems.isEmpty()) {
            throw new AssertionError("window tree:" + problems + " |" + structure);
        }
        return true;
    }

    /**
     * Depth-first walk that appends "path[anchor leaf n]" to structure for each window; the path
     * gains "f" or "s" at each level, so "rfs" is the second child of the root's first child. The
     * identity set reports a window reached twice and stops there, so the walk also ends on a
     * cycle.
     */
    private static void describe(SplittableWindow window, String path, Set<SplittableWindow> seen,
                                 StringBuilder structure, StringBuilder problems) {
        if (!seen.add(window)) {
            problems.append(' ').append(path).append(" seen twice;");
            return;
        }
        structure.append(' ').append(path).append('[').append(window.getAnchorId())
            .append(window.getViewContainer() != null ? " leaf " + window.getViewContainer().getAllViews().size() : "").append(']');
        // A window without a view container is treated as a split, and so it needs a split view
        // and both children.
        if (window.getViewContainer() == null
            && (window.getSplitView() == null || window.getFirst() == null || window.getSecond() == null)) {
            problems.append(' ').append(path).append(" is a split missing a side;");
        }
        // Null children are skipped below; a split missing a side has already been reported above.
        SplittableWindow[] children = {window.getFirst(), window.getSecond()};
        for (int i = 0; i < children.length; i++) {
            if (children[i] == null) continue;
            String childPath = path + (i == 0 ? "f" : "s");
            // each child must point back to this window as its parent
            if (children[i].getParentWindow() != window) {
                problems.append(' ').append(childPath).append(" parent mismatch;");
            }
            describe(children[i], childPath, seen, structure, problems);
        }
    }

    private static List<String> viewNames(TestContext ctx) {
        // Names are returned in the order getAllViews gives them, and the dock step relies on that
        // order to take the first two.
        return editor(ctx).rootWindow.getAllViews().stream().map(View::getName).toList();
    }

    /**
     * Counts the windows in the subtree whose anchor equals anchorId; a null window adds 0, which
     * ends the recursion at missing children.
     */
    private static int carrying(@Nullable SplittableWindow window, String anchorId) {
        if (window == null) return 0;
        return (anchorId.equals(window.getAnchorId()) ? 1 : 0)
            + carrying(window.getFirst(), anchorId) + carrying(window.getSecond(), anchorId);
    }

    /**
     * Searches by reference identity, not equality, so only the exact window object counts as
     * found.
     */
    private static boolean contains(SplittableWindow window, SplittableWindow target) {
        if (window == target) return true;
        return (window.getFirst() != null && contains(window.getFirst(), target))
            || (window.getSecond() != null && contains(window.getSecond(), target));
    }

    private static Editor editor(TestContext ctx) {
        // Queries the Editor through the context each time instead of keeping a reference across
        // steps.
        return ctx.query().type(Editor.class).one().as(Editor.class);
    }
}
