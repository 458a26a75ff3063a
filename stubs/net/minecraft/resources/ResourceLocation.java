// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.regex.Pattern;

public class ResourceLocation {
    private static final Pattern VALID = Pattern.compile("[a-z0-9_.-]*:[a-z0-9_./-]*");
    /** CODEC */
    public static final Codec<ResourceLocation> f_135803_ = Codec.STRING.comapFlatMap(location -> {
        try {
            return DataResult.success(new ResourceLocation(location));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + location);
        }
    }, ResourceLocation::toString);
    private final String namespace;
    private final String path;

    /** "namespace:path"; no colon or an empty namespace means minecraft */
    public ResourceLocation(String location) {
        this(location.indexOf(':') > 0 ? location.substring(0, location.indexOf(':')) : "minecraft", location.substring(location.indexOf(':') + 1));
    }

    public ResourceLocation(String namespace, String path) {
        if (!VALID.matcher(namespace + ":" + path).matches()) {
            // Bad characters throw IllegalArgumentException in this stub, whereas the game throws
            // its own ResourceLocationException, so handlers catching that type see nothing from
            // here.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
