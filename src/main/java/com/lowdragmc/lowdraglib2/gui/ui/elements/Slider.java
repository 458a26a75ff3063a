package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UIEvent;

import java.util.function.Consumer;

import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyPosition;

import org.jetbrains.annotations.Nullable;

/**
 * A value in a range, picked with a handle (class {@code __slider_handle__}) along a track (class
 * {@code __slider_track__}); pressing or dragging sets the value from the pointer.
 */
public class Slider extends UIElement {
    private static final float HANDLE = 6;
    private final UIElement track = new UIElement().addClass("__slider_track__");
    private final UIElement handle = new UIElement().addClass("__slider_handle__");
    private float min, max = 1;
    @Nullable
    private Float value;

    protected Slider() {
        layout(l -> l.height(12));
        track.layout(l -> l.positionType(TaffyPosition.ABSOLUTE).left(0).top(4).widthPercent(100).height(4))
                .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF50545C)));
        handle.layout(l -> l.positionType(TaffyPosition.ABSOLUTE).top(0).width(HANDLE).height(12))
                .style(s -> s.backgroundTexture(new SDFRectTexture().setRadius(1).setColor(0xFFD0D4DC)));
        addChildren(track, handle);
        Consumer<UIEvent> fromPointer = e -> setValue(min + pointerFraction(e.x) * (max - min));
        addEventListener("mouseDown", fromPointer);
        addEventListener("drag", fromPointer);
    }

    public Slider setRange(float min, float max) {
        this.min = min;
        this.max = max;
        placeHandle();
        return this;
    }

    /** Sets the value, clamped to the range. */
    public Slider setValue(@Nullable Float value) {
        this.value = value == null ? null : Math.max(Math.min(min, max), Math.min(Math.max(min, max), value));
        placeHandle();
        return this;
    }

    @Nullable
    public Float getValue() {
        return value;
    }

    /** Where a pointer x falls along the track, 0 to 1. */
    private float pointerFraction(float x) {
        float travel = track.getSizeWidth() - HANDLE;
        return travel <= 0 ? 0 : Math.max(0, Math.min(1, (x - track.getPositionX() - HANDLE / 2) / travel));
    }

    /** At the value's fraction of the track, less that fraction of the handle's own width. */
    private void placeHandle() {
        float f = value == null || max == min ? 0 : (value - min) / (max - min);
        handle.getLayout().style.left = TaffyDimension.percent(f);
        handle.getLayout().style.marginLeft = TaffyDimension.length(-f * HANDLE);
    }

    /**
     * A slider along the x axis.
     */
    public static class Horizontal extends Slider {
    }
}
