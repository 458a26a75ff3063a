// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.TranslatableContents (a stand-in, not the game's code).
// Text from every assets/<namespace>/lang/en_us.json in the classpath folders, loaded once; the key when missing.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static Map<String, String> language;
    private final String key;

    public TranslatableContents(String key) { this.key = key; }
    /** getKey */
    public String m_237508_() { return key; }
    /** The text in en_us. */
    public String text() { return language().getOrDefault(key, key); }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        var map = new HashMap<String, String>();
        try {
            for (var url : Collections.list(TranslatableContents.class.getClassLoader().getResources("assets"))) {
                // Resources inside jar files are skipped, so their en_us text is missing and the
                // key shows, unlike the game, which also reads lang files from mod jars.
                if (!"file".equals(url.getProtocol())) continue;
                try (var namespaces = Files.list(Path.of(url.toURI()))) {
                    for (var file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the language files", e);
        }
        return language = map;
    }
}
