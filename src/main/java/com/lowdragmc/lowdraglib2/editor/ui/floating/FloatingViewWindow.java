package com.lowdragmc.lowdraglib2.editor.ui.floating;

import static org.lwjgl.glfw.GLFW.glfwGetWindowPos;
import static org.lwjgl.glfw.GLFW.glfwGetWindowSize;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.View;
import com.lowdragmc.lowdraglib2.editor.ui.ViewContainer;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;

import dev.vfyjxf.taffy.style.FlexDirection;

/**
 * A view floated out of its editor into an OS window: a title bar over a container holding the
 * view. It draws at the scale the view asks for: -1 follows the game, 0 auto, n fixed (lowered
 * while the window is too small for it). Closing it docks the view back.
 */
public class FloatingViewWindow extends ModularUIWindow {
    final View view;
    private final Root root;

    FloatingViewWindow(ModularUI modularUI, Root root, View view, int[] bounds, int guiScaleSetting) {
        super(modularUI, view.getViewNameComponent().getString(), bounds[0], bounds[1], bounds[2], bounds[3]);
        this.root = root;
        this.view = view;
        setGuiScaleSetting(guiScaleSetting);
    }

    public Root getRoot() {
        return root;
    }

    @Override
    protected void onCloseRequest() {
        root.editor.getFloatingViews().dockBack(view);
    }

    FloatingLayout layout() {
        int[] x = new int[1], y = new int[1], width = new int[1], height = new int[1];
        glfwGetWindowPos(window().handle(), x, y);
        glfwGetWindowSize(window().handle(), width, height);
        return new FloatingLayout(root.container.getAllViews().stream().map(View::getName).toList(), x[0], y[0], width[0], height[0], getGuiScaleSetting());
    }

    /**
     * The window's UI: the title bar, whose right click opens the Window Scale menu, over the view's container.
     */
    public static class Root extends UIElement {
        public final UIElement titleLabel;
        final Editor editor;
        final ViewContainer container;

        Root(Editor editor, View view) {
            this.editor = editor;
            container = new ViewContainer(editor);
            titleLabel = new Label().setText(view.getViewNameComponent().getString());
            titleLabel.getLayout().style.flexGrow = 1;
            titleLabel.addEventListener("mouseDown", e -> {
                if (e.button == 1) editor.getFloatingViews().openMenu(view, e.x, e.y, false);
            });
            style(s -> s.backgroundTexture(new ColorRectTexture(0xFF18191C)));
            addChildren(new UIElement().layout(l -> l.flexDirection(FlexDirection.ROW).paddingAll(3))
                    .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF2B2D30))).addChild(titleLabel), container);
            container.addView(view);
        }
    }
}
