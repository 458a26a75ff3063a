/*
 * Writes each setting straight into the TaffyStyle it was made with and returns itself, so calls
 * chain. Plain lengths are stored as Taffy lengths, while percents are turned into fractions
 * first. Only the package can create one, so each element's Layout edits that element's own node
 * style.
 */
package com.lowdragmc.lowdraglib2.gui.ui;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;

/**
 * Builder over an element's flexbox style. It is live: the tree is laid out again every frame,
 * so a change shows on the next one. Lengths are GUI px, percents 0 to 100.
 */
public class Layout {
    public final TaffyStyle style;

    Layout(TaffyStyle style) {
        this.style = style;
    }

    public Layout width(float width) {
        style.width = TaffyDimension.length(width);
        return this;
    }

    public Layout height(float height) {
        style.height = TaffyDimension.length(height);
        return this;
    }

    public Layout widthPercent(float percent) {
        // Taffy takes a fraction, so widthPercent(50) stores 0.5 and widthPercent(100) stores 1.0.
        style.width = TaffyDimension.percent(percent / 100f);
        return this;
    }

    public Layout heightPercent(float percent) {
        style.height = TaffyDimension.percent(percent / 100f);
        return this;
    }

    public Layout paddingAll(float padding) {
        // All four sides get one length, so a later single-side change needs writing to the style
        // directly.
        style.paddingLeft = style.paddingRight = style.paddingTop = style.paddingBottom = TaffyDimension.length(padding);
        return this;
    }

    public Layout gapAll(float gap) {
        style.gapRow = style.gapColumn = TaffyDimension.length(gap);
        return this;
    }

    public Layout alignItems(AlignItems alignItems) {
        style.alignItems = alignItems;
        return this;
    }

    public Layout justifyContent(AlignContent justifyContent) {
        style.justifyContent = justifyContent;
        return this;
    }

    public Layout flexDirection(FlexDirection direction) {
        style.flexDirection = direction;
        return this;
    }

    /**
     * Sets how top and left below are applied; they are stored either way.
     */
    public Layout positionType(TaffyPosition position) {
        style.position = position;
        return this;
    }

    public Layout top(float top) {
        style.top = TaffyDimension.length(top);
        return this;
    }

    public Layout left(float left) {
        style.left = TaffyDimension.length(left);
        return this;
    }
}
