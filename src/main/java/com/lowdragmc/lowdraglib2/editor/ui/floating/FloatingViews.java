package com.lowdragmc.lowdraglib2.editor.ui.floating;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.editor.ui.SplittableWindow;
import com.lowdragmc.lowdraglib2.editor.ui.View;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An editor's views floated into OS windows of their own. The GUI scale a view's window asks for
 * belongs to the view (by name): it comes back when the view is floated again.
 */
public class FloatingViews {
    private final Editor editor;
    private final Map<View, FloatingViewWindow> windows = new LinkedHashMap<>();
    /** The anchor of the pane each floated view came from. */
    private final Map<View, String> homes = new HashMap<>();
    private final Map<String, Integer> scales = new HashMap<>();

    public FloatingViews(Editor editor) {
        this.editor = editor;
    }

    /** Floats a docked view into a window of its own; false when it is not docked or already floats. */
    public boolean floatView(View view) {
        var container = view.getViewContainer();
        if (container == null || windows.containsKey(view)) return false;
        homes.put(view, container.getParent() instanceof SplittableWindow pane ? pane.getAnchorId() : null);
        var bounds = EditorWindow.gameWindowBounds(view);
        var root = new FloatingViewWindow.Root(editor, view);
        var window = new FloatingViewWindow(new ModularUI(UI.of(root), null), root, view, bounds, scales.getOrDefault(view.getName(), -1));
        windows.put(view, window);
        window.open();
        return true;
    }

    @Nullable
    public FloatingViewWindow windowOf(View view) {
        return windows.get(view);
    }

    /** -1 follows the game, 0 auto, n fixed; kept for the view. */
    public void setWindowScale(FloatingViewWindow window, int scale) {
        window.setGuiScaleSetting(scale);
        scales.put(window.view.getName(), scale);
    }

    /** Docks a floated view back into the pane it came from and closes its window. */
    public void dockBack(View view) {
        var window = windows.remove(view);
        if (window == null) return;
        editor.dock(view, homes.remove(view));
        window.close();
    }

    public List<FloatingLayout> capture() {
        return windows.values().stream().map(FloatingViewWindow::layout).toList();
    }

    /** The scale each view's window asked for, by view name. */
    public Map<String, Integer> captureScales() {
        return Map.copyOf(scales);
    }

    /** The menu of a floated view's tab (with Dock Back) or title bar: its Window Scale. */
    public void openMenu(View view, float x, float y, boolean tab) {
        var window = windows.get(view);
        if (window == null) return;
        var menu = new Menu();
        if (tab) menu.leaf("editor.tab.dock_back", () -> dockBack(view));
        menu.branch("editor.window.scale", scales -> Editor.addScaleLeaves(scales, scale -> setWindowScale(window, scale))).openAt(window.getModularUI(), x, y);
    }
}
