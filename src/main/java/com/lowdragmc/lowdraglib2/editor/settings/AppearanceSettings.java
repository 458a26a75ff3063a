package com.lowdragmc.lowdraglib2.editor.settings;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;

import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * How an editor appears: the GUI scale of its own OS window (-1 follows the game, 0 auto, n
 * fixed) and whether it prefers that window to the game's.
 */
public class AppearanceSettings implements EditorSettings.Entry {
    private final Editor editor;
    private int screenScale = -1;
    private boolean preferOsWindow;

    public AppearanceSettings(Editor editor) {
        this.editor = editor;
    }

    public static Optional<AppearanceSettings> of(Editor editor) {
        return editor.getEditorSettings().get(AppearanceSettings.class);
    }

    public int getScreenScale() {
        return screenScale;
    }

    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
    }

    public boolean isPreferOsWindow() {
        return preferOsWindow;
    }

    public void setPreferOsWindow(boolean preferOsWindow) {
        this.preferOsWindow = preferOsWindow;
    }

    @Override
    public JsonObject save() {
        var json = new JsonObject();
        json.addProperty("screenScale", screenScale);
        json.addProperty("preferOsWindow", preferOsWindow);
        return json;
    }

    @Override
    public void load(JsonObject json) {
        if (json.has("screenScale")) screenScale = json.get("screenScale").getAsInt();
        if (json.has("preferOsWindow")) preferOsWindow = json.get("preferOsWindow").getAsBoolean();
    }

    /** The editor's own OS window, if it is in one, takes the scale; where the editor is hosted stays as it is. */
    @Override
    public void apply() {
        if (editor.getParent() instanceof EditorWindow window && window.getOsWindow() != null) {
            window.getOsWindow().setGuiScaleSetting(screenScale);
        }
    }
}
