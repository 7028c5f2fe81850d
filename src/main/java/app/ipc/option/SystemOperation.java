package app.ipc.option;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client interface to a remote system service. Each call blocks on a binder transaction and
 * returns a boolean result.
 */
public interface SystemOperation extends IInterface {
    boolean hasPackage(String packageName) throws RemoteException;

    boolean removeFile(String fileName) throws RemoteException;

    boolean setProperty(String key, String property) throws RemoteException;

    public static abstract class Stub extends Binder implements SystemOperation {

        /**
         * The write order and transaction codes must match the remote side exactly.
         */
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
            public boolean hasPackage(String packageName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    parcel.writeString(packageName);
                    // Transaction codes: setProperty 1, removeFile 4, hasPackage 5.
                    remote.transact(5, parcel, parcel1, 0);
                    // Rethrows a remote exception before the result is read.
                    parcel1.readException();
                    // The result travels as an int; any nonzero value means true.
                    boolean result = parcel1.readInt() != 0;
                    return result;
                } finally {
                    // Both parcels are recycled even when the transaction throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean removeFile(String fileName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    parcel.writeString(fileName);
                    remote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    boolean result = parcel1.readInt() != 0;
                    return result;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean setProperty(String key, String property) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.elvator.dmoption.ISystemOperation");
                    parcel.writeString(key);
                    parcel.writeString(property);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    boolean result = parcel1.readInt() != 0;
                    return result;
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. It returns the local object in the same process and
         * otherwise a proxy.
         */
        public static SystemOperation asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.elvator.dmoption.ISystemOperation");
            if ((iin != null) && (iin instanceof SystemOperation)) {
                return (SystemOperation) iin;
            }
            return new Proxy(binder);
        }
    }
}
