package com.github.pelrorio.unrar;

import androidx.annotation.Keep;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A RAR archive read through junrar (RAR 1.5 to 4; a RAR5 archive ends in a RarException).
 * Each call opens the file anew; the password comes from the callback's needPassword().
 */
@Keep
public class RarFile {
    private final String path;

    public RarFile(String path) {
        this.path = path;
    }

    /**
     * True when any entry, or the header block, needs a password.
     */
    public boolean isEncrypted() throws IOException {
        try (Archive archive = new Archive(new File(path))) {
            return archive.isPasswordProtected();
        } catch (com.github.junrar.exception.RarException e) {
            throw rarException(e);
        }
    }

    public Iterable<RarEntry> getEntries(UnrarCallback callback) throws IOException {
        List<RarEntry> entries = new ArrayList<>();
        try (Archive archive = open(callback)) {
            for (FileHeader header : archive.getFileHeaders()) {
                entries.add(new RarEntry(nameOf(header), header.getFullUnpackSize(), header.isDirectory()));
            }
        } catch (com.github.junrar.exception.RarException e) {
            throw rarException(e);
        }
        return entries;
    }

    /**
     * Unpacks the entry of that name and hands its bytes to callback.processData piece by piece,
     * then closes the callback.
     */
    public void extract(String entryName, final UnrarCallback callback) throws IOException {
        try (Archive archive = open(callback); UnrarCallback c = callback) {
            for (FileHeader header : archive.getFileHeaders()) {
                if (nameOf(header).equals(entryName)) {
                    archive.extractFile(header, new OutputStream() {
                        @Override
                        public void write(int b) throws IOException {
                            write(new byte[]{(byte) b}, 0, 1);
                        }

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            if (len > 0) {
                                callback.processData(ByteBuffer.wrap(b, off, len), len);
                            }
                        }
                    });
                    return;
                }
            }
            throw new RarException("no entry " + entryName);
        } catch (com.github.junrar.exception.RarException e) {
            throw rarException(e);
        }
    }

    private Archive open(UnrarCallback callback) throws IOException, com.github.junrar.exception.RarException {
        return new Archive(new File(path), callback == null ? null : callback.needPassword());
    }

    private static String nameOf(FileHeader header) {
        return header.getFileName().replace('\\', '/');
    }

    private static RarException rarException(com.github.junrar.exception.RarException e) {
        RarException exception = new RarException(e.getClass().getSimpleName() + ": " + e.getMessage());
        exception.initCause(e);
        return exception;
    }
}
