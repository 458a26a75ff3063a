// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLPaths (a stand-in, not Forge's code).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    /** The game folder: run/ under the working directory, created on first use. */
    GAMEDIR;

    public Path get() {
        var path = Path.of("run").toAbsolutePath();
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
