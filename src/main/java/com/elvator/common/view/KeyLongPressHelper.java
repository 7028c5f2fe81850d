/*
 * Adds a long-press callback for keys: a key held for 1200 ms fires the listener once, and key up
 * or a different key cancels the wait. Every down and up event is also forwarded to the optional
 * key listener, whose result is returned. The pending callback is shared between the posting
 * thread and the Handler, so it is guarded by a lock.
 */
package com.elvator.common.view;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * A Helper class to Impl onKeyLongPress
 */
public class KeyLongPressHelper {
    public interface OnKeyLongPressListener {
        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }

    private View.OnKeyListener keyListener;
    private Runnable pendingLongPress;
    private OnKeyLongPressListener longPressListener;
    /**
     * -1 means no key is currently down.
     */
    private int lastKeyCode = -1;
    private Handler handler;

    /**
     * Guards pendingLongPress between cancelLongPress and the posted runnable.
     */
    private Object lock = new byte[0];

    public KeyLongPressHelper() {
        // Uses the Looper of the thread that constructs the helper.
        handler = new Handler();
    }

    private void cancelLongPress() {
        synchronized (lock) {
            if (pendingLongPress != null) {
                handler.removeCallbacks(pendingLongPress);
                pendingLongPress = null;
            }
        }
    }

    public void setKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }
    
    public void setLongPressListener(OnKeyLongPressListener listener) {
        this.longPressListener = listener;
    }

    public boolean onKeyDown(View v, final int keyCode, final KeyEvent event) {
        boolean handled = false;

        // Auto-repeat downs with the same code do not restart the timer; a new code cancels the
        // earlier wait first.
        if (lastKeyCode != keyCode) {
            cancelLongPress();
            lastKeyCode = keyCode;

            if (longPressListener != null) {
                pendingLongPress = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // A runnable that was cancelled or replaced finds another value here
                            // and does nothing.
                            if (pendingLongPress == this) {
                                if (longPressListener != null)
                                    longPressListener.onKeyLongPress(keyCode, event);

                                pendingLongPress = null;
                            }
                        }
                    }
                };
                handler.postDelayed(pendingLongPress, 1200);
            }
        }

        if (keyListener != null)
            handled = keyListener.onKey(v, keyCode, event);

        return handled;
    }

    public boolean onKeyUp(View v, int keyCode, KeyEvent event) {
       	boolean handled = false;

        // Resetting lastKeyCode lets the next down of the same key start a new wait.
        cancelLongPress();
        lastKeyCode = -1;

        if (keyListener != null)
            handled = keyListener.onKey(v, keyCode, event);

        return handled;
    }
}
