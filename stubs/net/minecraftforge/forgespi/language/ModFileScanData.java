// Stand-in for Forge 1.20.1's net.minecraftforge.forgespi.language.ModFileScanData (a stand-in, not Forge's code).
// The class-level annotations the loader found in one mod's classes.
package net.minecraftforge.forgespi.language;

import java.util.LinkedHashSet;
import java.util.Set;
import org.objectweb.asm.Type;

public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public Set<AnnotationData> getAnnotations() { return annotations; }

    /** A class-level annotation. */
    public record AnnotationData(Type annotationType, Type clazz) {
    }
}
