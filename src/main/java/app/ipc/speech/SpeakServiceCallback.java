/*
 * Callback this process implements so that a remote speech service can report that speaking
 * finished. FIRST_CALL_TRANSACTION carries nothing beyond the interface token and triggers
 * onSpeakFinished.
 */
package app.ipc.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// 事件监听接口
public interface SpeakServiceCallback extends IInterface {
    void onSpeakFinished();

    public static abstract class Stub extends Binder implements SpeakServiceCallback {
        public Stub() {
            // Registering under the descriptor makes queryLocalInterface return this object for
            // in-process callers.
            attachInterface(this, "com.elvator.phoneapp.ISpeakServiceCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.elvator.phoneapp.ISpeakServiceCallback");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.elvator.phoneapp.ISpeakServiceCallback");
                    onSpeakFinished();
                    return true;
                }
                default:
                    // Other codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
