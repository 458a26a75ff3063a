package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A rounded rectangle with a fill and a border stroke inside its edge, drawn as horizontal slices.
 * A colour with alpha 0 is not drawn, so a fill of 0 leaves only the stroke.
 */
public class SDFRectTexture implements IGuiTexture {
    private float radius, stroke;
    private int color = 0xFFFFFFFF, borderColor;

    public SDFRectTexture setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public SDFRectTexture setStroke(float stroke) {
        this.stroke = stroke;
        return this;
    }

    public SDFRectTexture setColor(int argb) {
        this.color = argb;
        return this;
    }

    public SDFRectTexture setBorderColor(int argb) {
        this.borderColor = argb;
        return this;
    }

    @Override
    public void draw(GuiGraphics graphics, int mouseX, int mouseY, float x, float y, float w, float h, float partialTicks) {
        if (w <= 0 || h <= 0) return;
        float r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        float s = Math.max(0, Math.min(stroke, Math.min(w, h) / 2));
        // Rows within the corner zone are sliced; between the zones every row is the same.
        float zone = Math.max(r, s);
        int n = zone <= 0 ? 0 : Math.min(32, (int) Math.ceil(zone * 2));
        for (int i = 0; i < n; i++) {
            float y0 = zone * i / n, rh = zone / n;
            row(graphics, x, y + y0, w, rh, r, s, y0 + rh / 2);
            row(graphics, x, y + h - y0 - rh, w, rh, r, s, y0 + rh / 2);
        }
        row(graphics, x, y + zone, w, h - 2 * zone, r, s, zone);
    }

    /** One slice at distance {@code d} from the nearer of the top and bottom edges. */
    private void row(GuiGraphics graphics, float x, float y, float w, float rh, float r, float s, float d) {
        float outer = inset(r, d);
        if (d < s) {
            IGuiTexture.fill(graphics, x + outer, y, w - 2 * outer, rh, borderColor);
            return;
        }
        float inner = s + inset(Math.max(0, r - s), d - s);
        IGuiTexture.fill(graphics, x + outer, y, inner - outer, rh, borderColor);
        IGuiTexture.fill(graphics, x + inner, y, w - 2 * inner, rh, color);
        IGuiTexture.fill(graphics, x + w - inner, y, inner - outer, rh, borderColor);
    }

    /** How far a corner of radius r cuts into a row at distance d from the edge. */
    private static float inset(float r, float d) {
        if (d >= r) return 0;
        float dy = r - d;
        return r - (float) Math.sqrt(r * r - dy * dy);
    }
}
