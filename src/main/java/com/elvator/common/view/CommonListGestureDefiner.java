/*
 * Maps gesture ids to actions on a CommonListView: touch selects the row under the finger, a
 * second touch on the selected row activates it, two-finger motion scrolls, swipes fling, and back
 * or cursor gestures are intercepted before any action runs. The action classes share three fields
 * that carry state between gestures: a touch timestamp, an activation timestamp and an auto-select
 * flag. The base constructor builds the table through createGestureHandlers, so the actions exist
 * before listView is assigned and must not read outer fields when constructed.
 */
package com.elvator.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.AppContextHolder;
import com.elvator.common.AppUtils;
import com.elvator.common.CursorModeConfig;
import com.elvator.common.gesture.MotionTracker.MotionInfo;
import com.elvator.common.gesture.TouchGestureHandler.GestureAction;

public class CommonListGestureDefiner extends GestureHandlerBase {
    private CommonListView listView;
    /**
     * Time in ms of the last scheduleActivate; both activating gestures check it so at most one
     * activation happens per 1000 ms.
     */
    private long lastActivateTime = 0;
    /**
     * Stamped by press-select and two-finger scroll; TouchSelectGesture drops any select arriving
     * within 300 ms of this.
     */
    private long lastTouchTime = 0;
    /**
     * When true, a move over the already selected row reports that row; cleared after reporting or
     * selecting a new row, set again by ResetSelectionGesture or when y falls below every visible
     * child.
     */
    private boolean autoSelectEnabled = true;

    public CommonListGestureDefiner(CommonListView listView) {
        if (listView == null)
            throw new IllegalArgumentException("A CommonListView is needed for CommonListGestureDefiner constructors.");

        this.listView = listView;
    }

    /**
     * y is a raw screen coordinate and is ignored outside the list bounds. The first child whose
     * bottom is at or below y wins: children at 100 and 160, each 60 high, with y = 170 give child
     * 1, plus getFirstVisiblePosition. The current row is only reselected when doubleClick is
     * true, and every caller here passes false.
     */
    private void selectItemAtY(float y, boolean doubleClick) {
        boolean found = false;

        // One array is reused for the list and for each child position.
        int[] loc = new int[2];
        listView.getLocationOnScreen(loc);
        if (y < loc[1] || y > loc[1] + listView.getHeight())
            return;

        for (int i = 0; i < listView.getChildCount(); i++) {
            View itemView = listView.getChildAt(i);
            itemView.getLocationOnScreen(loc);
            if (loc[1] + itemView.getHeight() >= y) {
                int index = i + listView.getFirstVisiblePosition();
                if (doubleClick || index != listView.getSelectedPosition()) {
                    listView.selectPositionIfIdle(index);
                    autoSelectEnabled = false;
                }
                found = true;
                break;
            }
        }
        // Reached when y lies in empty space below the last visible child.
        if (!found)
            autoSelectEnabled = true;
    }

    /**
     * Bounds are inclusive on both edges; returns false when nothing is selected.
     */
    private boolean isTouchOnSelectedView(float y) {
        View selected = listView.getSelectedView();
        if (selected != null) {
            int[] loc = new int[2];
            selected.getLocationOnScreen(loc);
            if (y >= loc[1] && y <= loc[1] + selected.getHeight())
                return true;
        }
        return false;
    }

    /**
     * The first move over the already selected row reports it once with a line-switch sound; any
     * other move selects the row under the finger.
     */
    private class MoveSelectGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            if (isTouchOnSelectedView(e.getRawY()) && autoSelectEnabled) {
                AppContextHolder.init(listView.getContext());
                AppUtils.playEffect(AppUtils.EffectType.EFFECT_TYPE_LINE_SWITCH);
                listView.reportSelectedItem();
                autoSelectEnabled = false;
            } else {
                selectItemAtY(e.getRawY(), false);
            }
        }
    }

    /**
     * In a non-zero cursor mode the motion is dropped when deltaX >= deltaY, comparing signed
     * values, not magnitudes; the deltas are truncated to int.
     */
    private class TwoFingerScrollGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            if (CursorModeConfig.getInstance().getCursorMode() != 0 &&
                    info.getDeltaX() >= info.getDeltaY()) {
                return;
            }

            // Stamping here keeps the lift at the end of a scroll from selecting a row.
            lastTouchTime = System.currentTimeMillis();

            listView.handleSwipe((int) info.getDeltaX(), (int) info.getDeltaY());
        }
    }

    /**
     * Both swipe directions fling using only the vertical velocity.
     */
    private class SwipeLeftGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            listView.startFling(info.getVelocityY());
        }
    }

    private class SwipeRightGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            listView.startFling(info.getVelocityY());
        }
    }

    private class LongPressGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            listView.scheduleLongClick();
        }
    }

    private class PressEndGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            listView.restoreSelectedBackground();
        }
    }

    private class ResetSelectionGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            autoSelectEnabled = true;
        }
    }

    /**
     * Throttled through lastActivateTime: after an activation at 5000 ms, a tap at 5800 is ignored
     * and one at 6001 activates.
     */
    private class DoubleTapActivateGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            long curTime = System.currentTimeMillis();
            if (Math.abs(curTime - lastActivateTime) > 1000) {
                lastActivateTime = curTime;
                listView.scheduleActivate();
            }
        }
    }

    private class PressSelectGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            // Marks the press so the touch-select that follows within 300 ms is dropped.
            lastTouchTime = System.currentTimeMillis();
            selectItemAtY(e.getRawY(), false);
        }
    }

    private class TouchSelectGesture implements GestureAction {
        @Override
        public void onGesture(MotionEvent e, MotionInfo info) {
            // Drops a select that follows a press or swipe within 300 ms so the end of a drag does
            // not also select or activate.
            if (Math.abs(System.currentTimeMillis() - lastTouchTime) < 300) {
                return;
            }

            // A touch on the selected row activates it under the same 1000 ms throttle; otherwise
            // the touched row becomes selected.
            if (isTouchOnSelectedView(e.getRawY())) {
                long curTime = System.currentTimeMillis();
                if (Math.abs(curTime - lastActivateTime) > 1000) {
                    lastActivateTime = curTime;
                    listView.scheduleActivate();
                }
            } else {
                selectItemAtY(e.getRawY(), false);
            }
        }
    }

    /**
     * Keys are the gesture ids TouchGestureHandler dispatches; each id gets its own action
     * instance, and the swipe actions use negative ids.
     */
    @Override
    protected SparseArray<GestureAction> createGestureHandlers() {
        SparseArray<GestureAction> handlers = new SparseArray<GestureAction>();
        handlers.put(20, new TouchSelectGesture());
        handlers.put(21, new DoubleTapActivateGesture());
        handlers.put(22, new PressSelectGesture());
        handlers.put(23, new LongPressGesture());
        handlers.put(24, new PressEndGesture());
        handlers.put(25, new MoveSelectGesture());
        handlers.put(26, new TwoFingerScrollGesture());
        handlers.put(-11, new SwipeLeftGesture());
        handlers.put(-10, new SwipeRightGesture());
        handlers.put(27, new ResetSelectionGesture());
        return handlers;
    }

    /**
     * Returns true when the gesture is consumed here. Checks run in order: back, then cursor
     * backward, then cursor forward. A back gesture is consumed only when the view's context is an
     * Activity; otherwise it falls through and returns false.
     */
    @Override
    public boolean shouldIntercept(int gestureId) {
        if (CursorModeConfig.getInstance().isBackGesture(gestureId)) {
            // Back gesture
            Context context = listView.getContext();
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
                return true;
            }
        } else if (CursorModeConfig.getInstance().isCursorBackwardGesture(gestureId)) {
            listView.tryPrevious();
            return true;
        } else if (CursorModeConfig.getInstance().isCursorForwardGesture(gestureId)) {
            listView.tryNext();
            return true;
        }
        return false;
    }

}
