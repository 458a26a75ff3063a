/*
 * Displays one line of text. A layout measure function reports the scaled text width and the font
 * size as height, for whichever dimension the layout leaves unknown. Drawing translates the pose
 * to the aligned position and scales it by fontSize over the font's f_92712_. It then draws at the
 * origin and restores the pose.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One line of text, sized by it: its width and its font size as height.
 */
public class TextElement extends UIElement {
    private final TextStyle textStyle = new TextStyle();
    private Component text = Component.m_237113_("");
    /** Where the text sits across the element: 0 left, 0.5 centred. */
    protected float textAlign;

    public TextElement() {
        // A NaN dimension means the layout has not fixed it. A fixed width of 50 stays 50, while
        // an unfixed one becomes textWidth().
        node.setMeasure((knownWidth, knownHeight, availableWidth, availableHeight) -> new float[] {
                Float.isNaN(knownWidth) ? textWidth() : knownWidth,
                Float.isNaN(knownHeight) ? textStyle.fontSize : knownHeight });
    }

    public Component getText() {
        return text;
    }

    public TextElement setText(Component text) {
        this.text = text;
        return this;
    }

    public TextElement setText(String text) {
        return setText(Component.m_237113_(text));
    }

    public TextElement textStyle(Consumer<TextStyle> builder) {
        builder.accept(textStyle);
        return this;
    }

    private float scale() {
        // If the font reports 9, a fontSize of 18 gives a scale of 2, which doubles both the width
        // and the drawn glyphs.
        return textStyle.fontSize / LDLibFonts.font().f_92712_;
    }

    private float textWidth() {
        return LDLibFonts.font().m_92895_(text.getString()) * scale();
    }

    @Override
    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float scale = scale();
        var pose = graphics.m_280168_();
        // Pushing here and popping after the draw keeps the translate and scale from leaking into
        // later drawing.
        pose.m_85836_();
        // A width of 60 with 20 px of text and textAlign 0.5 starts the text 20 px in. Vertically
        // it centres the fontSize-tall line.
        pose.m_252880_(getPositionX() + (getSizeWidth() - textWidth()) * textAlign,
                getPositionY() + (getSizeHeight() - textStyle.fontSize) / 2, 0);
        pose.m_85841_(scale, scale, 1f);
        // Drawn at 0,0 because the pose already holds the position and scale.
        LDLibFonts.drawText(graphics, LDLibFonts.font(), text, 0, 0, 0xFFFFFFFF, false);
        pose.m_85849_();
    }

    /**
     * How the text looks.
     */
    public static class TextStyle {
        private float fontSize = 9;

        /** Line height in GUI px (the font's own is 9). */
        public TextStyle fontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }
    }
}
