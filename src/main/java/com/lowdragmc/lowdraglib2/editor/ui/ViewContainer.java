package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.vfyjxf.taffy.style.FlexDirection;

/**
 * Views stacked under a strip of tabs: a left click on a tab shows its view, a right click opens
 * the view's tab menu.
 */
public class ViewContainer extends UIElement {
    public final TabView tabView = new TabView();
    private final Editor editor;
    private final Map<View, Tab> tabs = new LinkedHashMap<>();
    private View selected;

    public ViewContainer(Editor editor) {
        this.editor = editor;
        getLayout().style.flexGrow = 1;
        addChild(tabView);
    }

    public List<View> getAllViews() {
        return List.copyOf(tabs.keySet());
    }

    /** Moves the view here, out of any container it was in, and shows it. */
    public void addView(View view) {
        var old = view.getViewContainer();
        if (old != null) old.removeView(view);
        var tab = new Tab(view.getViewNameComponent());
        tab.addEventListener("mouseDown", e -> {
            if (e.button == 0) select(view);
            else if (e.button == 1) editor.getFloatingViews().openMenu(view, e.x, e.y, true);
        });
        tabs.put(view, tab);
        tabView.tabHeaderContainer.addChild(tab);
        tabView.content.addChild(view);
        select(view);
    }

    /** Takes the view out; another one is shown if it was showing. */
    private void removeView(View view) {
        var tab = tabs.remove(view);
        if (tab == null) return;
        tabView.tabHeaderContainer.removeChild(tab);
        tabView.content.removeChild(view);
        if (selected == view && !tabs.isEmpty()) select(tabs.keySet().iterator().next());
    }

    public void select(View view) {
        selected = view;
        tabs.forEach((v, tab) -> {
            v.setDisplay(v == view);
            tab.setSelected(v == view);
        });
    }

    /**
     * The tab strip over the shown view.
     */
    public static class TabView extends UIElement {
        public final UIElement tabHeaderContainer = new UIElement(), content = new UIElement();

        TabView() {
            getLayout().style.flexGrow = 1;
            tabHeaderContainer.layout(l -> l.flexDirection(FlexDirection.ROW).gapAll(1));
            content.getLayout().style.flexGrow = 1;
            addChildren(tabHeaderContainer, content);
        }
    }
}
