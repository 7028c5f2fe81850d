/*
 * Lets another process report speaking progress through a Binder object implemented here. A
 * FIRST_CALL_TRANSACTION carrying two ints, an id and then a progress value, is unpacked in
 * onTransact and passed to onSpeakProgress.
 */
package app.ipc.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakCallback extends IInterface {
    void onSpeakProgress(int id, int progress);

    public static abstract class Stub extends Binder implements SpeakCallback {
        public Stub() {
            attachInterface(this, "com.elvator.phoneapp.ISpeakCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface query with this object's descriptor.
                    reply.writeString("com.elvator.phoneapp.ISpeakCallback");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.elvator.phoneapp.ISpeakCallback");
                    int id = data.readInt();
                    // Reads follow the sender's write order: id first, then progress. Swapping
                    // them would mix up the two values.
                    int progress = data.readInt();
                    onSpeakProgress(id, progress);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
