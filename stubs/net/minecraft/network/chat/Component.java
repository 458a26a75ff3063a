// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (plain text only; literal gives a Component,
// as no caller names MutableComponent; translatable text comes from the en_us language files).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    String getString();

    /** getContents */
    default ComponentContents m_214077_() {
        return new LiteralContents(getString());
    }

    /** literal */
    static Component m_237113_(String text) {
        return () -> text;
    }

    /** translatable */
    static Component m_237115_(String key) {
        var contents = new TranslatableContents(key);
        return new Component() {
            @Override
            public String getString() {
                return contents.text();
            }

            @Override
            public ComponentContents m_214077_() {
                return contents;
            }
        };
    }

    class Serializer {
        /** toJson */
        public static String m_130703_(Component component) {
            var json = new JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }
    }
}
