/*
 * Provides a dropdown. A click toggles a dialog that is added to the UI's root element, placed
 * just below the selector and given the selector's width. The dialog has one text row per
 * candidate. Clicking a row calls setSelected with notify, which fires "change", and then closes
 * the dialog. The dialog field holds the open dialog, or null, and is what the click listener
 * tests to choose between opening and closing.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UIEvent;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import dev.vfyjxf.taffy.style.TaffyPosition;

import org.jetbrains.annotations.Nullable;

/**
 * A dropdown: a click opens a dialog (class {@code __selector_dialog__}) under it, on top of the
 * whole UI, listing the candidates as text; clicking one selects it and closes the dialog.
 */
public class Selector<T> extends UIElement {
    private static final IGuiTexture BACKGROUND = new SDFRectTexture()
            .setRadius(2).setStroke(1).setColor(0xFF3C3F46).setBorderColor(0xFF5A5E68);

    private List<T> candidates = List.of();
    @Nullable
    private T value;
    @Nullable
    private UIElement dialog;

    public Selector() {
        layout(l -> l.height(16));
        style(s -> s.backgroundTexture(BACKGROUND));
        addEventListener("click", e -> {
            if (dialog != null) closeDialog();
            else openDialog();
        });
    }

    public Selector<T> setCandidates(List<T> candidates) {
        // Copies the list, so later edits to the caller's list are not seen. List.copyOf throws on
        // null elements. The dialog reads candidates only when it is built, so a dialog that is
        // already open keeps its old rows.
        this.candidates = List.copyOf(candidates);
        return this;
    }

    /** Selects a value; with notify, "change" listeners hear of it. */
    public Selector<T> setSelected(@Nullable T value, boolean notify) {
        this.value = value;
        // The value is stored even if it is not among the candidates. Listeners receive a "change"
        // event targeted at this selector.
        if (notify) fire(new UIEvent("change", this));
        return this;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    private void openDialog() {
        // Needs the selector to be attached to a ModularUI, since getModularUI() is dereferenced
        // here.
        var root = getModularUI().ui.rootElement;
        // Converts to root-relative offsets: a selector at (50, 80) that is 16 px tall, with the
        // root at (10, 10), gives left 40 and top 86.
        float left = getPositionX() - root.getPositionX(), top = getPositionY() + getSizeHeight() - root.getPositionY();
        var open = new UIElement().addClass("__selector_dialog__")
                .layout(l -> l.positionType(TaffyPosition.ABSOLUTE).left(left).top(top)
                        .width(getSizeWidth()).paddingAll(3).gapAll(2))
                .style(s -> s.backgroundTexture(Menu.BACKGROUND));
        for (var candidate : candidates) {
            open.addChild(new TextElement().setText(String.valueOf(candidate))
                    .layout(l -> l.height(12))
                    .addEventListener("click", e -> {
                        setSelected(candidate, true);
                        closeDialog();
                    }));
        }
        dialog = open;
        root.addChild(open);
    }

    private void closeDialog() {
        // Detaches the dialog only if it still has a parent, then forgets it in both cases, so the
        // next click opens a fresh dialog.
        if (dialog != null && dialog.getParent() != null) dialog.getParent().removeChild(dialog);
        dialog = null;
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = LDLibFonts.font();
        // Centres the text vertically in the box, using the font's f_92712_ as the text height.
        float y = getPositionY() + (getSizeHeight() - font.f_92712_) / 2;
        if (value != null) {
            LDLibFonts.drawText(graphics, font, Component.m_237113_(String.valueOf(value)), getPositionX() + 4, y, 0xFFFFFFFF, false);
        }
        // The dropdown marker is drawn 10 px in from the right edge, whether or not a value is
        // set.
        LDLibFonts.drawText(graphics, font, Component.m_237113_("v"), getPositionX() + getSizeWidth() - 10, y, 0xFFA0A4AC, false);
    }
}
