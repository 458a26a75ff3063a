package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.editor.settings.AppearanceSettings;
import com.lowdragmc.lowdraglib2.editor.settings.EditorSettings;
import com.lowdragmc.lowdraglib2.editor.ui.floating.FloatingViews;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import org.jetbrains.annotations.Nullable;

/**
 * An editor: a title bar (its View menu, and the buttons of its window) over a tree of panes
 * holding its views. Layouts reshape the tree; views keep their panes by anchor. Its views can be
 * floated into OS windows of their own.
 */
public class Editor extends UIElement {
    private static final EditorLayout DEFAULT_LAYOUT = new EditorLayout(new SplittableWindow.LayoutConfig("root", false, 80,
            new SplittableWindow.LayoutConfig(null, true, 75, new SplittableWindow.LayoutConfig("center", false, 50, null, null),
                    new SplittableWindow.LayoutConfig("bottom", false, 50, null, null)),
            new SplittableWindow.LayoutConfig("right", false, 50, null, null)), List.of());

    public final UIElement buttonContainer = new UIElement();
    public final View inspectorView = new View("inspector");
    public SplittableWindow rootWindow;
    /** The "center" pane, or the first leaf when no pane carries that anchor. */
    public SplittableWindow centerWindow;
    private final FloatingViews floatingViews = new FloatingViews(this);
    private final EditorSettings editorSettings = new EditorSettings(getClass().getSimpleName());

    public Editor() {
        editorSettings.add("appearance", new AppearanceSettings(this));
        style(s -> s.backgroundTexture(new ColorRectTexture(0xFF18191C)));
        var viewMenu = new TextElement().setText(Component.m_237115_("editor.view"));
        viewMenu.addEventListener("click", e -> openViewMenu(viewMenu));
        var spacer = new UIElement();
        spacer.getLayout().style.flexGrow = 1;
        buttonContainer.layout(l -> l.flexDirection(FlexDirection.ROW).gapAll(2)).addChild(new Button().setText("\u29C9")
                .setOnClick(e -> {
                    if (!(getParent() instanceof EditorWindow window)) return;
                    if (window.isInOsWindow()) window.dockIntoGameWindow();
                    else window.popOutToOsWindow();
                }).setId("editor_host_toggle"));
        addChild(new UIElement().layout(l -> l.flexDirection(FlexDirection.ROW).alignItems(AlignItems.CENTER).paddingAll(2).gapAll(4))
                .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF2B2D30)))
                .addChildren(viewMenu, spacer, buttonContainer));
        applyLayout(DEFAULT_LAYOUT);
        dock(inspectorView, "right");
    }

    public FloatingViews getFloatingViews() {
        return floatingViews;
    }

    public EditorSettings getEditorSettings() {
        return editorSettings;
    }

    /**
     * Rebuilds the window tree from the layout, keeping it a tree whatever its anchors: an anchor
     * already taken higher up or earlier is dropped. Views named by a slot go to the leaf at its
     * path; every other docked view goes back to the pane carrying its old pane's anchor, else to
     * the center pane.
     */
    public void applyLayout(EditorLayout layout) {
        var homes = new LinkedHashMap<View, String>();
        var selections = new LinkedHashMap<ViewContainer, View>();
        if (rootWindow != null) {
            for (var view : rootWindow.getAllViews()) homes.put(view, ((SplittableWindow) view.getViewContainer().getParent()).getAnchorId());
            removeChild(rootWindow);
        }
        rootWindow = build(layout.layoutConfig(), new HashSet<>());
        rootWindow.getLayout().style.flexGrow = 1;
        addChild(rootWindow);
        var center = rootWindow.find("center");
        centerWindow = center != null ? center : rootWindow.leafAt("");
        for (var slot : layout.slots()) {
            var leaf = rootWindow.leafAt(slot.path());
            if (leaf == null) continue;
            for (var name : slot.viewNames()) {
                homes.keySet().stream().filter(v -> v.getName().equals(name)).findFirst().ifPresent(view -> {
                    homes.remove(view);
                    leaf.getViewContainer().addView(view);
                    if (name.equals(slot.selected())) selections.put(leaf.getViewContainer(), view);
                });
            }
        }
        homes.forEach(this::dock);
        selections.forEach(ViewContainer::select);
    }

    private SplittableWindow build(@Nullable SplittableWindow.LayoutConfig config, Set<String> anchors) {
        String anchor = config == null || config.anchorId() == null || !anchors.add(config.anchorId()) ? null : config.anchorId();
        if (config == null || config.first() == null || config.second() == null) return new SplittableWindow(this, anchor);
        return new SplittableWindow(anchor, config.vertical(), config.firstPercent(), build(config.first(), anchors), build(config.second(), anchors));
    }

    /** Docks the view into the pane carrying the anchor, else into the center pane. */
    public void dock(View view, @Nullable String anchor) {
        var window = anchor == null ? null : rootWindow.find(anchor);
        (window != null ? window : centerWindow).leafAt("").getViewContainer().addView(view);
    }

    private void openViewMenu(UIElement anchor) {
        var appearance = AppearanceSettings.of(this).orElseThrow();
        new Menu().branch("ldlib.gui.editor.menu.view.window_size", sizes -> addScaleLeaves(sizes, scale -> {
            appearance.setScreenScale(scale);
            editorSettings.applyCurrentSettings();
        })).openAt(anchor.getModularUI(), anchor.getPositionX(), anchor.getPositionY() + anchor.getSizeHeight());
    }

    /** The scale choices of a menu: follow the game (-1), auto (0), then 1 to 4. */
    public static void addScaleLeaves(Menu menu, IntConsumer pick) {
        menu.leaf("editor.window.scale.follow_game", () -> pick.accept(-1)).leaf("options.guiScale.auto", () -> pick.accept(0));
        for (int scale = 1; scale <= 4; scale++) {
            int chosen = scale;
            menu.leaf(String.valueOf(scale), () -> pick.accept(chosen));
        }
    }
}
