package com.github.pelrorio.unrar;

import androidx.annotation.Keep;

/**
 * One entry of a RAR archive as RarFile lists it; the name uses '/' between folders.
 */
@Keep
public class RarEntry {
    private final String name;
    private final long size;
    private final boolean directory;

    RarEntry(String name, long size, boolean directory) {
        this.name = name;
        this.size = size;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    /**
     * The unpacked size in bytes.
     */
    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }
}
