package app.ipc.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client interface to a remote file service. Each call blocks on a binder transaction and returns
 * the remote int result.
 */
public interface FileOperation extends IInterface {
    int closeFile(int handle) throws RemoteException;

    int openFile(String path, boolean forWriting) throws RemoteException;

    int writeBlock(int handle, byte[] block, int offset, int len) throws RemoteException;

    public static abstract class Stub extends Binder implements FileOperation {

        /**
         * Arguments are written in the exact order the remote side reads them. Reordering writes
         * or changing transaction codes breaks the protocol.
         */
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
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    parcel.writeInt(handle);
                    // Transaction codes: openFile 1, writeBlock 2, closeFile 3.
                    remote.transact(3, parcel, parcel1, 0);
                    // Rethrows an exception reported by the remote side before any result is read.
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                } finally {
                    // Both parcels are recycled even if transact or readException throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int openFile(String fileName, boolean forWriting) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    parcel.writeString(fileName);
                    // Booleans travel as int 1 or 0.
                    parcel.writeInt(forWriting ? 1 : 0);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int writeBlock(int handle, byte[] block, int offset, int len) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
                    parcel.writeInt(handle);
                    // The whole array is sent, with offset and len following as separate ints for
                    // the remote side to apply.
                    parcel.writeByteArray(block);
                    parcel.writeInt(offset);
                    parcel.writeInt(len);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. In the same process it returns the local object
         * directly; otherwise it wraps the binder in a proxy.
         */
        public static FileOperation asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.elvator.dmoption.IFileOperation");
            if ((iin != null) && (iin instanceof FileOperation)) {
                return (FileOperation) iin;
            }
            return new Proxy(binder);
        }
    }
}
