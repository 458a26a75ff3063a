/*
 * Provides a one-line text input. State is the text plus two indices, anchor and caret, that bound
 * the selection. keyDown goes to onKey, which handles Ctrl+A and backspace, and charTyped inserts
 * printable characters. Both edit through replaceSelection, which collapses the selection to just
 * after the inserted text. Drawing shows the selection highlight, the text and a blinking caret,
 * the highlight and caret only while focused.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UIEvent;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text input. A press focuses it; while focused its caret blinks once a second of
 * frame time, typing replaces the selection, Ctrl+A selects all and backspace deletes.
 */
public class TextField extends UIElement {
    private static final IGuiTexture BACKGROUND = new SDFRectTexture()
            .setRadius(2).setStroke(1).setColor(0xFF15161A).setBorderColor(0xFF5A5E68);

    private String text = "";
    /** The selection runs from the anchor to the caret. */
    private int caret, anchor;

    public TextField() {
        focusable = true;
        layout(l -> l.height(16));
        // Clips text wider than the field to its box.
        getLayout().style.overflowHidden = true;
        style(s -> s.backgroundTexture(BACKGROUND));
        addEventListener("keyDown", this::onKey);
        addEventListener("charTyped", e -> {
            // Characters below a space, such as control codes, are ignored and left to propagate.
            if (e.codePoint < ' ') return;
            replaceSelection(String.valueOf(e.codePoint));
            e.stopPropagation();
        });
    }

    public String getText() {
        return text;
    }

    public TextField setText(String text) {
        this.text = text;
        // Puts the caret at the end with no selection.
        caret = anchor = text.length();
        return this;
    }

    private void onKey(UIEvent e) {
        if (e.keyCode == GLFW.GLFW_KEY_A && (e.modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            anchor = 0;
            caret = text.length();
        } else if (e.keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // With nothing selected, backspace first widens the selection to the previous
            // character: "abc" with the caret at 3 becomes "ab" with the caret at 2. At position 0
            // the range stays empty and nothing changes.
            if (anchor == caret && caret > 0) anchor = caret - 1;
            replaceSelection("");
        } else {
            // Other keys return before stopPropagation, so ancestors still receive them.
            return;
        }
        e.stopPropagation();
    }

    private void replaceSelection(String replacement) {
        // Anchor and caret may be in either order: anchor 4 with caret 1 replaces characters 1 to
        // 4.
        int from = Math.min(anchor, caret), to = Math.max(anchor, caret);
        text = text.substring(0, from) + replacement + text.substring(to);
        caret = anchor = from + replacement.length();
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var font = LDLibFonts.font();
        float x = getPositionX() + 4, y = getPositionY() + (getSizeHeight() - font.f_92712_) / 2;
        boolean focused = isFocused();
        int from = Math.min(anchor, caret), to = Math.max(anchor, caret);
        // The highlight spans the widths of the text before the selection and of the selection
        // itself.
        if (focused && from < to) {
            IGuiTexture.fill(graphics, x + font.m_92895_(text.substring(0, from)), y - 1,
                    font.m_92895_(text.substring(from, to)), font.f_92712_ + 2, 0xFF3464B4);
        }
        LDLibFonts.drawText(graphics, font, Component.m_237113_(text), x, y, 0xFFFFFFFF, false);
        // The caret shows only while the Util clock value divided by 500,000,000 is even, which
        // makes it blink.
        if (focused && Util.m_137569_() / 500_000_000L % 2 == 0) {
            IGuiTexture.fill(graphics, x + font.m_92895_(text.substring(0, caret)), y - 1, 1, font.f_92712_ + 2, 0xFFFFFFFF);
        }
    }
}
