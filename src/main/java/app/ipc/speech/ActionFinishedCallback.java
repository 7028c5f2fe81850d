/*
 * Receives notice from another process that an action finished, as a Binder object implemented in
 * this process. The remote side sends FIRST_CALL_TRANSACTION with one int index, and onTransact
 * hands that index to onActionFinished.
 */
package app.ipc.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ActionFinishedCallback extends IInterface {
    void onActionFinished(int index);

    public static abstract class Stub extends Binder implements ActionFinishedCallback {
        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object when it is used
            // inside its own process.
            attachInterface(this, "com.elvator.phoneapp.IActionFinishedCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.phoneapp.IActionFinishedCallback");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    // enforceInterface checks the incoming token against the descriptor before any
                    // argument is read.
                    data.enforceInterface("com.elvator.phoneapp.IActionFinishedCallback");
                    int actionIndex = data.readInt();
                    onActionFinished(actionIndex);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
