package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;

import org.jetbrains.annotations.Nullable;

/**
 * A pane of the editor's window tree: a leaf holding a {@link ViewContainer}, or a split holding
 * two windows side by side (or the first above the second), the first taking a share of the space.
 * An anchor names a pane for layouts and views.
 */
public class SplittableWindow extends UIElement {
    /** A pane's shape: a leaf unless it has both sides; vertical puts the first above the second. */
    public record LayoutConfig(@Nullable String anchorId, boolean vertical, float firstPercent,
                               @Nullable LayoutConfig first, @Nullable LayoutConfig second) {}

    @Nullable
    private final String anchorId;
    @Nullable
    private final ViewContainer viewContainer;
    @Nullable
    private final UIElement splitView;
    @Nullable
    private final SplittableWindow first, second;
    @Nullable
    private SplittableWindow parentWindow;

    /** A leaf. */
    public SplittableWindow(Editor editor, @Nullable String anchorId) {
        this(anchorId, new ViewContainer(editor), null, null, null);
    }

    /** A split of two windows. */
    public SplittableWindow(@Nullable String anchorId, boolean vertical, float firstPercent, SplittableWindow first, SplittableWindow second) {
        this(anchorId, null, new UIElement().layout(l -> l.flexDirection(vertical ? FlexDirection.COLUMN : FlexDirection.ROW).gapAll(1)), first, second);
        if (vertical) first.layout(l -> l.heightPercent(firstPercent));
        else first.layout(l -> l.widthPercent(firstPercent));
        second.getLayout().style.flexGrow = 1;
        splitView.getLayout().style.flexGrow = 1;
        splitView.addChildren(first, second);
        addChild(splitView);
        first.parentWindow = second.parentWindow = this;
    }

    private SplittableWindow(@Nullable String anchorId, @Nullable ViewContainer viewContainer, @Nullable UIElement splitView,
                             @Nullable SplittableWindow first, @Nullable SplittableWindow second) {
        this.anchorId = anchorId;
        this.viewContainer = viewContainer;
        this.splitView = splitView;
        this.first = first;
        this.second = second;
        getLayout().style.overflowHidden = true;
        if (viewContainer != null) addChild(viewContainer);
    }

    @Nullable
    public String getAnchorId() {
        return anchorId;
    }

    @Nullable
    public ViewContainer getViewContainer() {
        return viewContainer;
    }

    @Nullable
    public UIElement getSplitView() {
        return splitView;
    }

    @Nullable
    public SplittableWindow getFirst() {
        return first;
    }

    @Nullable
    public SplittableWindow getSecond() {
        return second;
    }

    @Nullable
    public SplittableWindow getParentWindow() {
        return parentWindow;
    }

    /** The views docked anywhere in this window, in tree order. */
    public List<View> getAllViews() {
        if (viewContainer != null) return viewContainer.getAllViews();
        var views = new ArrayList<>(first.getAllViews());
        views.addAll(second.getAllViews());
        return views;
    }

    /** The window of this subtree carrying the anchor, or null. */
    @Nullable
    SplittableWindow find(String anchor) {
        if (anchor.equals(anchorId)) return this;
        if (viewContainer != null) return null;
        var found = first.find(anchor);
        return found != null ? found : second.find(anchor);
    }

    /** The leaf reached by a path of "f" (first) and "s" (second) steps, then first sides; null when a step is missing. */
    @Nullable
    SplittableWindow leafAt(String path) {
        if (path.isEmpty()) return viewContainer != null ? this : first.leafAt("");
        if (viewContainer != null) return null;
        return switch (path.charAt(0)) {
            case 'f' -> first.leafAt(path.substring(1));
            case 's' -> second.leafAt(path.substring(1));
            default -> null;
        };
    }
}
