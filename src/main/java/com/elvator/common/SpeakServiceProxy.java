/*
 * Wraps the bound speech service: it forwards speak and command calls, keeps progress listeners
 * keyed by the request id the service returns, and retries binding when no service is held.
 * Progress arrives on a binder thread through serviceCallback and is posted to a main-looper
 * handler. onResult then hands each report to the matching listener once and removes that
 * listener. bind must supply the service, context and ServiceConnection first; until then,
 * requests return -1 and only call tryBind.
 */
package com.elvator.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import app.ipc.speech.SpeakCallback;
import app.ipc.speech.SpeakService;

public class SpeakServiceProxy {
    private Context context = null;
    private SpeakService service = null;
    private ServiceConnection connection = null;
    /**
     * Time of the last bindService attempt, which tryBind uses to keep attempts more than 2000 ms
     * apart.
     */
    private long lastBindTime = 0;

    /**
     * Guards callbacks, which sendRequest fills on the caller's thread and onResult drains on the
     * main thread.
     */
    private final Object lock = new Object();
    private final SparseArray<OnRangeChangedListener> callbacks = new SparseArray<>();
    private final SpeakCallback serviceCallback = new SpeakCallback.Stub() {
        @Override
        public void onSpeakProgress(int id, int progress) {
            // Message 1 carries the id and progress in arg1 and arg2, so the listener runs on the
            // main thread instead of the binder thread.
            handler.obtainMessage(1, id, progress).sendToTarget();
        }
    };
    /**
     * The handler reaches the proxy only weakly through WeakHandler, so messages arriving after
     * the proxy is collected are dropped.
     */
    private final MainHandler handler = new MainHandler(this, Looper.getMainLooper());

    private static final class MainHandler extends WeakHandler<SpeakServiceProxy> {
        public MainHandler(SpeakServiceProxy ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        protected void handleMessageWithTarget(Message msg, SpeakServiceProxy proxy) {
            switch (msg.what) {
                case 1:
                    proxy.onResult(msg.arg1, msg.arg2);
                    break;
                case 2:
                    proxy.onRequestFailed((OnRangeChangedListener) msg.obj);
                    break;
            }
        }
    }

    /**
     * Mode 2 comes from sendRequestWithCallback and mode 3 from sendRequestWithOrder. A listener
     * is stored only for a non-negative id; a negative id instead posts message 2, so the listener
     * still hears back with id -1 and range 10. A thrown exception leaves id at -1 and does not
     * notify the listener.
     */
    private int sendRequest(int key, String text, int mode, OnRangeChangedListener listener) {
        boolean hasCallback = listener != null;
        int id = -1;
        if (isConnected()) {
            try {
                id = service.speak(key, text, mode, hasCallback ? serviceCallback : null);
                if (hasCallback) {
                    if (id > -1) {
                        synchronized (lock) {
                            callbacks.put(id, listener);
                        }
                    } else {
                        handler.obtainMessage(2, listener).sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tryBind();
        }
        return id;
    }

    public int sendRequestWithCallback(int key, String text, OnRangeChangedListener listener) {
        return sendRequest(key, text, 2, listener);
    }

    public SpeakService getService() {
        return service;
    }

    /**
     * Each listener fires at most once, because the first report for an id removes its entry and
     * later reports for that id find nothing. The listener runs while lock is held.
     */
    public void onResult(int id, int progress) {
        synchronized (lock) {
            OnRangeChangedListener listener = callbacks.get(id);
            if (listener != null) {
                callbacks.remove(id);
                listener.onRangeChanged(id, progress);
            }
        }
    }

    public void sendCommand(int command, String extra) {
        if (isConnected()) {
            try {
                service.playText(command, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            tryBind();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void bind(SpeakService newService, Context context, ServiceConnection serviceConnection) {
        this.context = context;
        service = newService;
        connection = serviceConnection;
    }

    /**
     * Failure report with id -1 and range 10; SpeechManager's run-after-speech listeners act only
     * on range 0, so they skip their action.
     */
    public void onRequestFailed(OnRangeChangedListener listener) {
        if (listener != null) {
            listener.onRangeChanged(-1, 10);
        }
    }

    public int sendRequestWithOrder(int key, String text, OnRangeChangedListener listener) {
        return sendRequest(key, text, 3, listener);
    }


    public boolean isConnected() {
        return service != null;
    }

    /**
     * Rebinds only when no service is held, a connection and context are set, and more than 2000
     * ms have passed. For example, after an attempt at time 0, a call at 1500 ms starts nothing,
     * while one at 2500 ms calls bindService again.
     */
    public void tryBind() {
        if (service == null && connection != null && context != null &&
                (System.currentTimeMillis() - lastBindTime > 2000L)) {
            lastBindTime = System.currentTimeMillis();
            context.bindService(SpeechManager.createServiceIntent(), connection, Context.BIND_AUTO_CREATE);
        }
    }
}
