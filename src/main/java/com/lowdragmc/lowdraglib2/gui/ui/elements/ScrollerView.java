/*
 * Scrolls content along one axis with the mouse wheel. The content sits in viewContainer, inside a
 * clipping ViewPort. Wheel events move scrollX or scrollY within the range from 0 to the port's
 * overflow. The port's childOffsetX and childOffsetY read those same fields and clamp them again,
 * so a shrinking content pulls the scroll back. Drawing adds a 2 px thumb bar when there is
 * overflow. applyStyle copies the ScrollerStyle into flex settings and runs only from the
 * constructor and scrollerStyle(), so a style object changed any other way has no effect on
 * layout.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;

/**
 * A scrolling container: a clipping view port holding {@link #viewContainer}, where the content
 * goes, scrolled by the wheel. With adaptive height the view port takes its content's size, so an
 * auto-height scroller fits its content plus its own padding; without, the view port only fills
 * the space the scroller is given.
 */
public class ScrollerView extends UIElement {
    private static final float WHEEL_STEP = 12;
    private static final IGuiTexture BACKGROUND = new ColorRectTexture(0xFF1E1E1E);

    public final UIElement viewContainer = new UIElement();
    private final ViewPort viewPort = new ViewPort();
    private final ScrollerStyle scrollerStyle = new ScrollerStyle();
    private float scrollX, scrollY;

    public ScrollerView() {
        // Hides content outside the port's box, so only the scrolled window of viewContainer
        // shows.
        viewPort.getLayout().style.overflowHidden = true;
        // Lets the port grow into whatever space the scroller has left over.
        viewPort.getLayout().style.flexGrow = 1;
        // With no shrinking, the container keeps its full content size instead of squeezing into
        // the port, which is what leaves an overflow to scroll.
        viewContainer.getLayout().style.flexShrink = 0;
        viewPort.addChild(viewContainer);
        addChild(viewPort);
        applyStyle();
        style(s -> s.backgroundTexture(BACKGROUND));
        addEventListener("wheel", e -> {
            // One wheel notch of delta 1 is 12 px. Subtracting it moves toward the start: scrollY
            // 30 becomes 18, and scrollY 5 clamps to 0.
            float step = e.delta * WHEEL_STEP;
            if (scrollerStyle.mode == ScrollerMode.HORIZONTAL) {
                scrollX = Math.max(0, Math.min(viewPort.maxX(), scrollX - step));
            } else {
                scrollY = Math.max(0, Math.min(viewPort.maxY(), scrollY - step));
            }
            // Stops ancestors, including an outer scroller, from also handling the same wheel
            // turn.
            e.stopPropagation();
        });
    }

    @Override
    public UIElement getContentHost() {
        return viewContainer;
    }

    public ScrollerView viewPort(Consumer<UIElement> builder) {
        builder.accept(viewPort);
        return this;
    }

    /**
     * Re-applies the flex settings right after the builder, so a change of mode or adaptive height
     * takes effect.
     */
    public ScrollerView scrollerStyle(Consumer<ScrollerStyle> builder) {
        builder.accept(scrollerStyle);
        applyStyle();
        return this;
    }

    public ScrollerView addScrollViewChild(UIElement child) {
        viewContainer.addChild(child);
        return this;
    }

    private void applyStyle() {
        var direction = scrollerStyle.mode == ScrollerMode.VERTICAL ? FlexDirection.COLUMN : FlexDirection.ROW;
        var port = viewPort.getLayout().style;
        port.flexDirection = direction;
        // With AUTO the port starts from its content's size, so it sizes the scroller. With 0 it
        // starts empty and only grows into the space it is given.
        port.flexBasis = scrollerStyle.adaptiveHeight ? TaffyDimension.AUTO : TaffyDimension.length(0);
        viewContainer.getLayout().style.flexDirection = direction;
    }

    @Override
    protected void draw(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.draw(graphics, mouseX, mouseY, partialTick);
        // The bar is drawn after super.draw so it lies over the content. Nothing is drawn while
        // the scroller is hidden.
        if (!isDisplayed()) return;
        float x = viewPort.getPositionX(), y = viewPort.getPositionY();
        float w = viewPort.getSizeWidth(), h = viewPort.getSizeHeight();
        float maxX = viewPort.maxX(), maxY = viewPort.maxY();
        if (scrollerStyle.mode == ScrollerMode.HORIZONTAL) {
            // horizontalScrollDisplay is checked only in horizontal mode. The vertical bar shows
            // whenever maxY is above 0.
            if (scrollerStyle.horizontalScrollDisplay == ScrollDisplay.NEVER || maxX <= 0) return;
            // The thumb's share of the track is the visible part of the whole: w 100 and maxX 100
            // give a 50 px thumb, and scrollX 50 places it 25 px along.
            float thumb = w * w / (w + maxX);
            IGuiTexture.fill(graphics, x + scrollX / maxX * (w - thumb), y + h - 2, thumb, 2, 0x80FFFFFF);
        } else if (maxY > 0) {
            float thumb = h * h / (h + maxY);
            IGuiTexture.fill(graphics, x + w - 2, y + scrollY / maxY * (h - thumb), 2, thumb, 0x80FFFFFF);
        }
    }

    /** The clipping view port; its children are shifted by the scroll, kept within the overflow. */
    private class ViewPort extends UIElement {
        float maxX() {
            return Math.max(0, node.contentWidth() - node.width());
        }

        float maxY() {
            return Math.max(0, node.contentHeight() - node.height());
        }

        @Override
        protected float childOffsetX() {
            // Writes the clamped value back: if scrollX was 80 and the overflow drops to 30,
            // scrollX becomes 30.
            return scrollX = Math.max(0, Math.min(maxX(), scrollX));
        }

        @Override
        protected float childOffsetY() {
            return scrollY = Math.max(0, Math.min(maxY(), scrollY));
        }
    }

    /**
     * How the scroller scrolls and sizes itself.
     */
    public static class ScrollerStyle {
        private ScrollerMode mode = ScrollerMode.VERTICAL;
        private ScrollDisplay horizontalScrollDisplay = ScrollDisplay.AUTO;
        private boolean adaptiveHeight;

        public ScrollerStyle mode(ScrollerMode mode) {
            this.mode = mode;
            return this;
        }

        public ScrollerStyle horizontalScrollDisplay(ScrollDisplay display) {
            this.horizontalScrollDisplay = display;
            return this;
        }

        /** Whether the scroller's height follows its content. */
        public ScrollerStyle adaptiveHeight(boolean adaptiveHeight) {
            this.adaptiveHeight = adaptiveHeight;
            return this;
        }
    }
}
