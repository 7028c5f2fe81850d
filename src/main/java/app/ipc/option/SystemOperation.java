/*
 * Declares file-system operations (make directories, delete a file, rename) carried out by another
 * process over Binder. A client Proxy marshals each call, and Stub.asInterface picks either a
 * local object or a Proxy. Each proxy call writes the descriptor token and its string arguments in
 * order, waits for the reply, and reads one int back as a boolean.
 */
package app.ipc.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemOperation extends IInterface {
    boolean makeDirs(String path) throws RemoteException;

    boolean removeFile(String fileName) throws RemoteException;

    boolean renameFile(String srcPath, String destPath) throws RemoteException;

    public static abstract class Stub extends Binder implements SystemOperation {

        private static class Proxy implements SystemOperation {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean makeDirs(String path) throws RemoteException {
                // Parcels are taken from the pool here and recycled in finally, whatever the
                // outcome of the call.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(path);
                    // Transaction codes: renameFile 1, removeFile 4, makeDirs 5.
                    remote.transact(5, data, reply, 0);
                    // A failure raised on the remote side surfaces here as an exception before the
                    // result is read.
                    reply.readException();
                    // Any nonzero reply counts as success; 0 counts as failure.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeFile(String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(fileName);
                    // Flag 0 makes transact block until the remote side has replied.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean renameFile(String srcPath, String destPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    data.writeString(srcPath);
                    // Source is written before destination; the remote side reads them in that
                    // order.
                    data.writeString(destPath);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static SystemOperation asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null binder gives null. A binder in this process whose local interface is a
            // SystemOperation is returned directly; anything else is wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface("com.elvator.dmoption.ISystemOperation");
            if ((iin != null) && (iin instanceof SystemOperation)) {
                return (SystemOperation) iin;
            }
            return new Proxy(binder);
        }
    }
}
