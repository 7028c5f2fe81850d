/*
 * Holds a table of gesture ids to actions that a subclass builds once; applyTo copies every entry
 * into a TouchGestureHandler, and attachTo separately installs this object as its interceptor.
 */
package com.elvator.common.view;

import android.util.SparseArray;

import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.gesture.TouchGestureHandler.GestureAction;

abstract class GestureHandlerBase implements TouchGestureHandler.GestureInterceptor {
    private SparseArray<GestureAction> handlers;

    protected abstract SparseArray<GestureAction> createGestureHandlers();

    public GestureHandlerBase() {
        // Runs inside this constructor, before any subclass field is assigned.
        handlers = createGestureHandlers();
    }

    public void applyTo(TouchGestureHandler handler) {
        for (int i = 0, size = handlers.size(); i < size; i++) {
            handler.putAction(handlers.keyAt(i), handlers.valueAt(i));
        }
    }

    public void attachTo(TouchGestureHandler handler) {
        handler.setGestureInterceptor(this);
    }
}
