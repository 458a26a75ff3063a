// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager (a stand-in, not the game's code).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    /** register: replaces (and closes) a texture already under the id */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        var old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture: null when none is registered (the game would load it from resources) */
    public AbstractTexture m_118506_(ResourceLocation id) { return textures.get(id); }

    /** release */
    public void m_118513_(ResourceLocation id) {
        var texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
