/*
 * Handler base that holds its owner only through a WeakReference, so queued messages do not keep
 * the owner reachable. Messages arriving after the owner has been collected are dropped, and
 * subclasses receive the rest in handleMessageWithTarget with a non-null target.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> ref;

    /**
     * Uses Handler's no-argument constructor, so the handler runs on the calling thread's Looper.
     */
    public WeakHandler(T ref) {
        super();
        this.ref = new WeakReference<T>(ref);
    }

    public WeakHandler(T ref, Looper looper) {
        super(looper);
        this.ref = new WeakReference<T>(ref);
    }

    protected T getRef() {
        return ref.get();
    }

    protected abstract void handleMessageWithTarget(Message msg, T target);

    /**
     * Final, so subclasses cannot skip the null check on the collected owner.
     */
    @Override
    public final void handleMessage(Message msg) {
        T target = getRef();
        if (target == null) {
            return;
        }

        handleMessageWithTarget(msg, target);
    }
}
