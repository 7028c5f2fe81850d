/*
 * Adds touch gestures to CommonListView. Each constructor calls the superclass constructor and
 * then builds a TouchGestureHandler bound to this view and a CommonListGestureDefiner, which is
 * applied to and attached to that handler. Callers register further actions through addGesture.
 * Long-press changes are sent both to the base view and to the handler.
 */
package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvator.common.gesture.TouchGestureHandler;

/**
 * 为通用列表提供手势支持的列表
 */
public class CommonGestureListView extends CommonListView {
    //手势管理器
    private TouchGestureHandler gestureManager = null;
    //手势管理事件
    private CommonListGestureDefiner gestureTouchHelper = null;

    public CommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    public CommonGestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public CommonGestureListView(Context context) {
        super(context);
        initGesture(context);
    }

    /**
     * gestureManager is set by initGesture in every constructor, so this call assumes construction
     * has finished.
     */
    public void addGesture(int gesture, TouchGestureHandler.GestureAction action) {
        gestureManager.putAction(gesture, action);
    }

    public void setLongPressEnabled(boolean enabled, int delay) {
        super.setLongClickable(enabled);
        // gestureManager is only assigned after the superclass constructor returns, so a call made
        // from inside that constructor would find it null.
        if (gestureManager != null) {
            gestureManager.setDetectorMode(enabled, delay);
        }
    }

    @Override
    public void setLongClickable(boolean isLongClickable) {
        super.setLongClickable(isLongClickable);
        if (gestureManager != null) {
            gestureManager.setLongPressEnabled(isLongClickable);
        }
    }

    /**
     * Runs last in each constructor, after super, so the handler and the definer receive a
     * constructed view.
     */
    private void initGesture(Context context) {
        gestureManager = new TouchGestureHandler(context, this);
        gestureTouchHelper = new CommonListGestureDefiner(this);
        gestureTouchHelper.applyTo(gestureManager);
        gestureTouchHelper.attachTo(gestureManager);
    }
}
