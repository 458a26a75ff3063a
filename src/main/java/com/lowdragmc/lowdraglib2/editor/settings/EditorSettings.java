package com.lowdragmc.lowdraglib2.editor.settings;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * An editor's settings, each kind under its id: read from {@code <game>/ldlib2/editor/<editor>.json}
 * as they are added, put to work in the editor, and saved back there.
 */
public class EditorSettings {
    private final Path file;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** One kind of setting. */
    public interface Entry {
        JsonObject save();

        void load(JsonObject json);

        /** Puts the values to work in the editor. */
        void apply();
    }

    public EditorSettings(String editorName) {
        file = Platform.getGamePath().resolve("ldlib2/editor/" + editorName + ".json");
    }

    /** Adds a kind of setting, with the values saved for it if there are any. */
    public void add(String id, Entry entry) {
        entries.put(id, entry);
        try {
            if (!Files.isRegularFile(file)) return;
            var json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (json.has(id)) entry.load(json.getAsJsonObject(id));
        } catch (IOException | RuntimeException e) {
            LDLib2.LOGGER.warn("Could not read the editor settings {}", file, e);
        }
    }

    public <T extends Entry> Optional<T> get(Class<T> type) {
        return entries.values().stream().filter(type::isInstance).map(type::cast).findFirst();
    }

    public void applyCurrentSettings() {
        entries.values().forEach(Entry::apply);
    }

    public void saveAllSettingsToFile() {
        var json = new JsonObject();
        entries.forEach((id, entry) -> json.add(id, entry.save()));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
