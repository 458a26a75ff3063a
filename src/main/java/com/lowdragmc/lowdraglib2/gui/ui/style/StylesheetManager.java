package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The stylesheets by id. {@link #GDP} is the default sheet; its class {@code panel_bg} gives a
 * rounded panel background.
 */
public class StylesheetManager {
    public static final ResourceLocation GDP = LDLib2.id("gdp");
    public static final StylesheetManager INSTANCE = new StylesheetManager();

    private final Map<ResourceLocation, Stylesheet> sheets = Map.of(GDP, new Stylesheet()
            .rule("panel_bg", e -> e.style(s -> s.backgroundTexture(new SDFRectTexture()
                    .setRadius(4).setStroke(1).setColor(0xF0202228).setBorderColor(0xFF50545C)))));

    private StylesheetManager() {
    }

    /** The sheet with that id, or an empty one. */
    public Stylesheet getStylesheetSafe(ResourceLocation id) {
        return sheets.getOrDefault(id, new Stylesheet());
    }
}
