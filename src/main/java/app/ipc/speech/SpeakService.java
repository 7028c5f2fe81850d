/*
 * Client side of a speech service in another process. It covers text playback, prosody, enable
 * flags and stop, reading values by key with a default (string, int or boolean), storing a string
 * value, and registering callbacks. Stub.asInterface returns the local object in the service's own
 * process, or wraps the binder in Proxy. Proxy turns every call into a blocking transaction with
 * its own code, writing the descriptor token first and the arguments in declaration order.
 * Callbacks are sent as binders so the service can call back into this process.
 */
package app.ipc.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeakService extends IInterface {
    boolean applyOption(String key, boolean defaultValue) throws RemoteException;

    String getSpokenText(int token) throws RemoteException;

    String queryValue(String key, String defaultValue) throws RemoteException;

    void playText(int token, String text) throws RemoteException;

    void registerCallback(SpeakServiceCallback callback) throws RemoteException;

    int setActionCallback(int token, ActionFinishedCallback callback) throws RemoteException;

    void setEnabled(int token, boolean enabled) throws RemoteException;

    int setNamedActionCallback(String key, ActionFinishedCallback callback) throws RemoteException;

    int queryIntValue(String key, int defaultValue) throws RemoteException;

    void setProsody(int token, float pitch, float rate, boolean queue) throws RemoteException;

    int speak(int token, String text, int mode, SpeakCallback callback) throws RemoteException;

    void stop() throws RemoteException;

    void storeValue(String key, String value) throws RemoteException;

    public static abstract class Stub extends Binder implements SpeakService {

        private static class Proxy implements SpeakService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean applyOption(String key, boolean defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeInt(defaultValue ? 1 : 0);
                    // Code 12 carries the key, then the default as int 1 or 0. A nonzero int in
                    // the reply means true.
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Reply and request parcels go back to the pool here even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSpokenText(int token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    // Code 45 with the token only. The reply string is whatever the service
                    // writes, which may be null.
                    remote.transact(45, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String queryValue(String key, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeString(defaultValue);
                    // Code 13. The default is sent to the service rather than applied here, so the
                    // result is exactly what the service writes back.
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playText(int token, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    data.writeString(text);
                    // Code 35. Nothing is read after readException, so failure is reported only by
                    // exception.
                    remote.transact(35, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(SpeakServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    // A null callback is sent as a null binder rather than failing here; code 18.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setActionCallback(int token, ActionFinishedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    // Code 41 with the token and the callback binder, or null; returns the
                    // service's int result.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(41, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(int token, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    // Code 30 sends the token, then enabled as 1 or 0.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(30, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setNamedActionCallback(String key, ActionFinishedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    // Same shape as setActionCallback but keyed by a string, under code 44.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(44, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryIntValue(String key, int defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeInt(defaultValue);
                    // Code 11. As with queryValue, the default travels to the service and the int
                    // reply is returned unchanged.
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProsody(int token, float pitch, float rate, boolean queue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    // Pitch and rate go as floats, then queue as 1 or 0, under code 32. The
                    // service must read two floats before the int.
                    data.writeFloat(pitch);
                    data.writeFloat(rate);
                    data.writeInt(queue ? 1 : 0);
                    remote.transact(32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int speak(int token, String text, int mode, SpeakCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeInt(token);
                    data.writeString(text);
                    // Code 39.
                    data.writeInt(mode);
                    // The callback goes last, as a binder or null. For example, speak(7, "hi", 0,
                    // cb) writes 7, "hi", 0 and cb's binder, then returns the service's int reply.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(39, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    // Code 4 carries only the descriptor token.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void storeValue(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvator.phoneapp.ISpeakService");
                    data.writeString(key);
                    data.writeString(value);
                    // Code 16 sends key then value; no result is read.
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static SpeakService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the service's own process this returns the local implementation; across processes
            // it returns a new Proxy around the binder.
            IInterface iin = binder.queryLocalInterface("com.elvator.phoneapp.ISpeakService");
            if ((iin != null) && (iin instanceof SpeakService)) {
                return (SpeakService) iin;
            }
            return new Proxy(binder);
        }
    }
}
