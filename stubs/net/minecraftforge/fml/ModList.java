// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModList (a stand-in, not Forge's code).
// Filled by the stand-in ModLoader: the scan data of each mod folder.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.forgespi.language.ModFileScanData;
import org.objectweb.asm.Type;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    final List<ModFileScanData> scanData = new CopyOnWriteArrayList<>();

    public static ModList get() { return INSTANCE; }
    public List<ModFileScanData> getAllScanData() { return scanData; }

    /** Used by the stand-in starts: the classes annotated with the type. */
    public List<String> annotated(Type annotation) {
        return scanData.stream().flatMap(d -> d.getAnnotations().stream())
                .filter(a -> a.annotationType().equals(annotation)).map(a -> a.clazz().getClassName()).toList();
    }
}
