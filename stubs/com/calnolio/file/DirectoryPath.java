// Stand-in for the maker's com.calnolio.file library, which no registry serves.
package com.calnolio.file;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A local directory.
 */
public final class DirectoryPath {
    private final Path path;

    private DirectoryPath(Path path) {
        this.path = path;
    }

    public static @NotNull DirectoryPath of(@NotNull Path path) {
        return new DirectoryPath(path);
    }

    public @NotNull Path toPath() {
        return path;
    }
}
