// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (plain text only; literal gives a Component,
// as no caller names MutableComponent).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;

public interface Component {
    String getString();

    /** literal */
    static Component m_237113_(String text) {
        return () -> text;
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
