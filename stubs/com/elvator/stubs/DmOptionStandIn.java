package com.elvator.stubs;

import android.os.IBinder;

import app.ipc.option.FileOperation;
import app.ipc.option.SystemOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.elvator.dmoption, the privileged file service that the maker's phones carry
 * (another program). FileManagerActivity binds its two binders: the action
 * "com.elvator.SystemOptionService.fordownload" gives {@link Files} (descriptor
 * com.elvator.dmoption.IFileOperation) and "com.elvator.SystemOptionService" gives
 * {@link Operations} (com.elvator.dmoption.ISystemOperation). Both do the work on this machine's
 * files. The host registers them with Robolectric when the start is asked to; without them the
 * program takes its own java.io routes.
 */
public final class DmOptionStandIn {
    public static final String PACKAGE = "com.elvator.dmoption";

    private DmOptionStandIn() {
    }

    /** Writes files by handle: openFile, writeBlock, closeFile. */
    public static class Files extends FileOperation.Stub {
        private final Map<Integer, OutputStream> streams = new HashMap<>();
        private int nextHandle = 1;

        public Files() {
            attachInterface(this, "com.elvator.dmoption.IFileOperation");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** False truncates the file. A failure travels back as the binder's exception. */
        @Override
        public synchronized int openFile(String path, boolean append) {
            try {
                streams.put(nextHandle, new FileOutputStream(path, append));
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage());
            }
            return nextHandle++;
        }

        @Override
        public synchronized int writeBlock(int handle, byte[] block, int offset, int len) {
            try {
                stream(handle).write(block, offset, len);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage());
            }
            return len;
        }

        @Override
        public synchronized int closeFile(int handle) {
            try {
                stream(handle).close();
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage());
            } finally {
                streams.remove(handle);
            }
            return 0;
        }

        private OutputStream stream(int handle) {
            OutputStream out = streams.get(handle);
            if (out == null) {
                throw new IllegalArgumentException("no open file " + handle);
            }
            return out;
        }
    }

    /** Renames, deletes and makes folders on this machine's files. */
    public static class Operations extends SystemOperation.Stub {

        public Operations() {
            attachInterface(this, "com.elvator.dmoption.ISystemOperation");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean renameFile(String src, String dest) {
            return new File(src).renameTo(new File(dest));
        }

        @Override
        public boolean removeFile(String path) {
            return new File(path).delete();
        }

        @Override
        public boolean makeDirs(String path) {
            File dir = new File(path);
            return dir.isDirectory() || dir.mkdirs();
        }
    }
}
