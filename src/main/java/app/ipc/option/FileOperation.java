/*
 * Declares a file-writing interface served by another process over Binder, plus a client Proxy
 * that marshals each call. A caller gets an instance from Stub.asInterface, opens a file to
 * receive an int handle, writes blocks against that handle, then closes it. Transaction codes are
 * openFile 1, writeBlock 2 and closeFile 3. The remote side must read parameters in the same order
 * they are written here.
 */
package app.ipc.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileOperation extends IInterface {
    int closeFile(int handle) throws RemoteException;

    int openFile(String path, boolean append) throws RemoteException;

    int writeBlock(int handle, byte[] block, int offset, int len) throws RemoteException;

    public static abstract class Stub extends Binder implements FileOperation {

        private static class Proxy implements FileOperation {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int closeFile(int handle) throws RemoteException {
                // Both parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeInt(handle);
                    remote.transact(3, data, reply, 0);
                    // readException rethrows an exception reported by the remote side before the
                    // int result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int openFile(String fileName, boolean append) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeString(fileName);
                    // The boolean travels as int 1 or 0, after the file name.
                    data.writeInt(append ? 1 : 0);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeBlock(int handle, byte[] block, int offset, int len) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    data.writeInt(handle);
                    // The whole array is sent, followed by offset and len, so the remote side
                    // selects the range. The parcel grows with the array size, not with len.
                    data.writeByteArray(block);
                    data.writeInt(offset);
                    data.writeInt(len);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static FileOperation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the serving process the binder returns its own local object, so calls skip
            // marshalling; otherwise a Proxy wraps the remote binder.
            IInterface iin = binder.queryLocalInterface("com.elvator.dmoption.IFileOperation");
            if ((iin != null) && (iin instanceof FileOperation)) {
                return (FileOperation) iin;
            }
            return new Proxy(binder);
        }
    }
}
