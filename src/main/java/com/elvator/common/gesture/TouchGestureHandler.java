package com.elvator.common.gesture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureStore;
import android.gesture.Prediction;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elvator.common.CursorModeConfig;
import com.elvator.common.SpeechManager;
import com.elvator.common.XmlRes;

import java.util.ArrayList;

/**
 * An utility class of Gesture which makes it easier to handle touch-screen
 * gestures of move, press and some fling action. TouchGestureHandler shall be
 * attached to a View as a OnTouchListener. It listen to the touch events of the
 * view and recognizer gestures including three main gestures which are finger
 * moving, holding on a position and fling directions. The gesture actions are
 * mapped to GestureAction object using putAction method. By default, the action
 * returns to {@code sendGestureCommand} method.
 */
@SuppressLint("NewApi")
public class TouchGestureHandler implements View.OnTouchListener, TouchGestureDetector.GestureEventListener,
		TouchGestureDetector.ScrollEventListener {
	private TouchGestureDetector detector;
	private int gestureState = 0;
	private int pointerCount = 0;
	private long stateChangeTime = 0;
	private long lastUpTime = 0;
	private boolean timeoutEnabled = true;
	private boolean longPressActive = false;
	private boolean inLongPress = false;

	private int pressPhase = 0;
	private long lastFlingTime = 0;
	private GestureInterceptor gestureInterceptor;
	private GestureBuilder gestureBuilder;
	private View view;

	private SparseArray<GestureAction> actionMap;

	/**
	 * A gesture action is interface of action taking place when a gesture
	 * happens on a view.
	 */
	public interface GestureAction {
		/**
		 * Executed when a gesture happens
		 * @param e Raw event received in the event of a gesture.
		 * @param motionInfo Movement information of the event.
		 */
		public void onGesture(MotionEvent e, MotionTracker.MotionInfo motionInfo);
	}

	/**
	 * Interface used when intercepting a gesture event.
	 */
	public interface GestureInterceptor {
		/**
		 * Called to determine whether an event shall be intercepted. If the
		 * return is true, the event is intercepted and won't perform any event.
		 */
		public boolean shouldIntercept(int gesture);
	}

	/**
	 * Create TouchGestureHandler instance.
	 *
	 * @param context shall be an instance of Activity for immersive mode to work.
	 * @param view to which the TouchGestureHandler is attached as a listener.
	 */
	public TouchGestureHandler(Context context, View view) {
		this(context, view, true);
	}

	public TouchGestureHandler(Context context, View view, boolean hover) {
		if (view != null) {
			this.view = view;
			detector = new TouchGestureDetector(context, this);
			gestureBuilder = new GestureBuilder();
			actionMap = new SparseArray<GestureAction>();
			gestureLibrary = GestureLibraries.fromRawResource(context, XmlRes.gestures);
			gestureLibrary.setOrientationStyle(8);
			gestureLibrary.setSequenceType(GestureStore.SEQUENCE_SENSITIVE);
			gestureLibrary.load();
			motionTracker = new MotionTracker();
			this.view.setOnTouchListener(this);
			setLongPressEnabled(this.view.isLongClickable());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && hover) {
				this.view.setOnHoverListener(new View.OnHoverListener() {
					@Override
					public boolean onHover(View v, MotionEvent event) {
						return onTouch(v, event);
					}
				});
			}
		}
	}

	/**
	 * @return Fling gesture action found in the gesture library or -1 if fling
	 * gesture action is not found.
	 */
	private int getFlingAction() {
		Gesture gesture = gestureBuilder.build();
		if (gesture != null) {
			ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
			if (!predictions.isEmpty()) {
				Prediction prediction = predictions.get(0);
				// A match needs a score above 3.0. The id is parsed as an integer and -1 means no
				// match.
				if (prediction.score > 3.0) {
					return Integer.valueOf(prediction.name);
				}
			}
		}
		return -1;
	}

	private boolean ignoreEvents = false;
	private boolean pointerDown = false;
	private boolean hoverStarted = false;
	/**
	 * Returns null to drop the event. Above API 15 hover events are dropped. On API 14 and 15 with
	 * touch exploration on, hover events are rewritten as touch events so the same gesture path
	 * sees them.
	 */
	private MotionEvent convertHoverEvent(View v, MotionEvent event) {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		final int action = event.getAction();
		if ((sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && ((action == MotionEvent.ACTION_HOVER_ENTER)
				|| (action == MotionEvent.ACTION_HOVER_MOVE)
				|| (action == MotionEvent.ACTION_HOVER_EXIT))) {
			return null;
		}
		if (
				SpeechManager.getInstance().isTouchExplorationOn(v.getContext())
				&& ((sdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (sdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))) {
			final long time = SystemClock.uptimeMillis();
			switch (action) {
			case MotionEvent.ACTION_HOVER_ENTER: {
				pointerDown = true;
				// The rewritten events use the current uptime for both down and event time and
				// keep only x, y and meta state, so pointer data is lost.
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (event.getPointerId(0) != 0) {
					pointerDown = false;
					break;
				}
				hoverStarted = true;
				pointerDown = true;
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), event.getMetaState());
				break;
			}
			case MotionEvent.ACTION_HOVER_MOVE: {
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, event.getX(), event.getY(), event.getMetaState());
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (hoverStarted) {
					event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, event.getX(), event.getY(), event.getMetaState());
				}
				hoverStarted = false;
				ignoreEvents = false;
				break;
			}
			case MotionEvent.ACTION_HOVER_EXIT: {
				event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, event.getX(), event.getY(), event.getMetaState());
				break;
			}
			case MotionEvent.ACTION_POINTER_1_DOWN: {
				pointerDown = true;
				break;
			}
			case MotionEvent.ACTION_POINTER_1_UP: {
				ignoreEvents = true;
				break;
			}
			}
			// Stays set from a second pointer's up until the next ACTION_UP, so the rest of that
			// touch is dropped.
			if (ignoreEvents) {
				return null;
			}
			// While no pointer is down in hover mode, the count is one higher than the event
			// reports.
			pointerCount = event.getPointerCount();
			if (!pointerDown) {
				pointerCount += 1;
			}
			return event;
		} else {
			pointerCount = event.getPointerCount();
			return event;
		}
	}

	/**
	 * Find the gesture handler using the specified gesture id. While the cursor
	 * mode is on, some gesture ids are remapped to other ones first.
	 */
	private GestureAction findHandler(int gesture) {
		// Remapping applies only with gestures enabled and a nonzero cursor mode. The order
		// matters: the CursorModeConfig checks run before the fixed id swaps, and only one rewrite
		// applies per call.
		if (gesturesEnabled && (CursorModeConfig.getInstance().getCursorMode() != 0)) {
			if (CursorModeConfig.getInstance().isBackGesture(gesture)) {
				gesture = 3;
			} else if (CursorModeConfig.getInstance().isCursorBackwardGesture(gesture)) {
				gesture = 1;
			} else if (CursorModeConfig.getInstance().isCursorForwardGesture(gesture)) {
				gesture = 2;
			} else if (gesture == -10 && actionMap.get(-10) == null) {
				gesture = -8;
			} else if (gesture == -9) {
				gesture = 3;
			} else if (gesture == -8) {
				gesture = 4;
			} else if (gesture == -11 && actionMap.get(-11) == null) {
				gesture = -9;
			} else if (gesture == 3) {
				gesture = 1;
			} else if (gesture == 4) {
				gesture = 2;
			}
		}
		return actionMap.get(gesture);
	}

	/**
	 * Send a gesture command to the engine through IPC using Service cast.
	 */
	public static void sendGestureCommand(Context context, int gesture) {
		Intent intent = SpeechManager.createServiceIntent();
		intent.putExtra("ExtraCommand", "onGesture");
		intent.putExtra("GestureId", gesture);
		context.startService(intent);
	}

	/**
	 * The OnTouch event from the view where the gesture is going to be detected.
	 * It dispatches the events to three types of gestures(include press down
	 * motion which is considered as a kind of fling) and to find actions bound
	 * to the gestures.
	 */
	private boolean handleTouch(View view, MotionEvent event) {
		long now = System.currentTimeMillis();
		// Records when a finger lifts during a two-finger gesture, so the drop to one finger can
		// be tolerated below.
		if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) && (gestureState == 2)) {
			lastUpTime = now;
		}
		// A new down while a long press is active closes it first, so its end (24) fires before
		// the new touch starts.
		if (inLongPress && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			pressPhase = 0;
			mainHandler.removeCallbacks(delayedMoveRunnable);
			endLongPress(event);
			gestureState = 0;
			gestureBuilder.clear();
			motionTracker.reset();
		}
		// A change in finger count starts a new gesture state and clears the recorded path and
		// motion.
		if (gestureState != pointerCount) {
			if (gestureState == 1) {
				endLongPress(event);
				detector.onTouchEvent(event);
				pressPhase = 2;
			}
			// A two-finger gesture that drops to one finger within 100 ms keeps its state. Fingers
			// rarely lift at the same instant, and without this the second-to-last finger would
			// restart the gesture as a one-finger one.
			if (!((gestureState == 2) && (pointerCount == 1) && (now - lastUpTime <= 100))) {
				inLongPress = false;
				lastUpTime = 0;
				gestureState = pointerCount;
				stateChangeTime = System.currentTimeMillis();
				gestureBuilder.clear();
				motionTracker.reset();
			}
		}
		motionTracker.addEvent(event);
		if (gestureState == 1) {
			// Single-finger input is ignored for 100 ms after a two-finger fling, so the finger
			// lifted last does not produce a stray tap or fling.
			if (Math.abs(now - lastFlingTime) > 100) {
				detector.onTouchEvent(event);
			}
		} else if (gestureState == 2) {
			handleScrollEvent(event);
		}
		handleMove(event);
		// Every touch ends here with a full reset and gesture 27, whatever state was active.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pressPhase = 0;
			mainHandler.removeCallbacks(delayedMoveRunnable);
			endLongPress(event);
			gestureState = 0;
			gestureBuilder.clear();
			motionTracker.reset();
			dispatchAction(27, event);
		}
		return true;
	}

	private void endLongPress(MotionEvent event) {
		if (longPressActive) {
			dispatchAction(24, event);
		}
		longPressActive = false;
	}

	private boolean handleTimeout(MotionEvent event) {
		long now = System.currentTimeMillis();
		// Points are collected only in the first 450 ms after the state change, unless the timeout
		// is disabled. After that the path is cleared, so slow movements are not recognized as
		// flings.
		if ((!timeoutEnabled) || (now - stateChangeTime <= 450)) {
			gestureBuilder.addEvent(event);
			return true;
		}
		if (gestureBuilder.hasPoints()) {
			motionTracker.reset();
			gestureBuilder.clear();
		}
		return false;
	}

	private boolean handleScrollEvent(MotionEvent event) {
		detector.handleScroll(event);
		if ((pointerCount == 2) && !handleTimeout(event)) {
			dispatchAction(26, event);
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				lastFlingTime = System.currentTimeMillis();
				int action = getFlingAction();
				if (action != -1) {
					// Two-finger gestures use ids shifted by 12 from the recognized ones
					action -= 12;
					dispatchAction(action, event);
				}
			}
		}
		return true;
	}

	private float lastLongPressX;
	private float lastLongPressY;
	private void handleMove(MotionEvent event) {
		if (inLongPress) {
			// Movement is measured as |dx| + |dy|. A move of 8 in x and 6 in y gives 14, which
			// passes the 13 threshold and dispatches 25.
			float distance = Math.abs(event.getX() - lastLongPressX) + Math.abs(event.getY() - lastLongPressY);
			if (distance > 13) {
				lastLongPressX = event.getX();
				lastLongPressY = event.getY();
				dispatchAction(25, event);
			}
		} else if (!detector.isPressing() && (gestureState == 1) && (pressPhase == 0)) {
			// pressPhase moves from 0 to 1 and schedules gesture 25 after 450 ms. onScroll sets
			// phase 2, which stops that runnable from dispatching.
			pressPhase = 1;
			mainHandler.removeCallbacks(delayedMoveRunnable);
			// A copy, since the framework recycles the event once it is handled.
			pendingEvent = MotionEvent.obtain(event);
			mainHandler.postDelayed(delayedMoveRunnable, 450);
		}
	}

	/**
	 * Created on the constructing thread, so callbacks run on that thread's looper.
	 */
	private Handler mainHandler = new Handler();
	private MotionEvent pendingEvent;
	private Runnable delayedMoveRunnable = new Runnable() {
		@Override
		public void run() {
			if ((pressPhase == 1) && (pendingEvent != null)) {
				dispatchAction(25, pendingEvent);
			}
		}
	};

	@Override
	public void onTouchCancel(MotionEvent e) {
		dispatchAction(-13, e);
	}

	/**
	 * Dispatches the MotionEvent to the GestureAction registered for the
	 * gesture, or sends the gesture to the engine when none is registered.
	 */
	protected void dispatchAction(int gesture, MotionEvent event) {
		GestureAction action = findHandler(gesture);
		if (action != null) {
			action.onGesture(event, motionTracker.getMotionInfo());
		} else if ((gesture >= 1) && (gesture <= 16)) {
			if ((gestureInterceptor != null) && gestureInterceptor.shouldIntercept(gesture)) {
				return;
			}
			Context context = view.getContext();
			// A back gesture (14) from an Activity runs at most once per 1500 ms. It leaves
			// fullscreen at 100 ms and sends the command at 300 ms.
			if ((gesture == 14) && (context instanceof Activity)) {
				if (Math.abs(System.currentTimeMillis() - lastBackTime) > 1500) {
					lastBackTime = System.currentTimeMillis();
					mainHandler.postDelayed(immersiveRunnable, 100);
					mainHandler.postDelayed(backRunnable, 300);
				}
			} else {
				sendGestureCommand(context, gesture);
			}
		}
	}

	private long lastBackTime = 0;
	private Runnable immersiveRunnable = new Runnable() {
		@Override
		public void run() {
			// Only posted when the view's context is an Activity, which makes this cast hold.
			Activity activity = (Activity)view.getContext();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	};
	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			sendGestureCommand(view.getContext(), 14);
		}
	};

	/**
	 * Bind a GestureAction to the specified gesture. The GestureAction would be
	 * called when the gesture is detected and match the id.
	 */
	public void putAction(int gesture, GestureAction action) {
		actionMap.put(gesture, action);
	}

	/**
	 * Set a GestureInterceptor which is consulted for gestures 1 to 16 that have
	 * no bound GestureAction. An intercepted gesture is not sent to the engine.
	 */
	public void setGestureInterceptor(GestureInterceptor interceptor) {
		gestureInterceptor = interceptor;
	}

	/**
	 * Enables or disables remapping of gestures while the cursor mode is on.
	 */
	public void setGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	private boolean gesturesEnabled = true;

	@Override
	public void onGestureStart(MotionEvent event) {
		dispatchAction(-12, event);
	}

	@Override
	public boolean onGestureEnd(MotionEvent event) {
		dispatchAction(-14, event);
		return true;
	}

	/**
	 * Set the mode in which the detector receives events.
	 */
	public void setDetectorMode(boolean enableTouch, int longPressDelay) {
		detector.setDetectorMode(enableTouch, longPressDelay);
	}

	/**
	 * Enables or disables touch-based long press gesture.
	 */
	public void setLongPressEnabled(boolean enabled) {
		detector.setLongPressEnabled(enabled);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		dispatchAction(21, e);
		return true;
	}

	@Override
	public boolean onSingleTap(MotionEvent e) {
		dispatchAction(20, e);
		return true;
	}

	@Override
	public boolean onDoubleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// getFlingAction may return -1. That id reaches the action map and is never sent to the
		// engine.
		dispatchAction(getFlingAction(), e2);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		inLongPress = true;
		longPressActive = false;
		lastLongPressX = e.getX();
		lastLongPressY = e.getY();
		dispatchAction(23, e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		pressPhase = 2;
		gestureBuilder.addEvent(e2);
		// While the detector reports scrolling, the scroll is left to the two-finger path and no
		// move is dispatched.
		if (detector.isScrolling()) {
			return false;
		}
		endLongPress(e2);
		if (!detector.isBlocked()) {
			dispatchAction(25, e2);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Gesture 22 marks the long press as active, so a later endLongPress sends 24.
		if (detector.isPressing()) {
			longPressActive = true;
			dispatchAction(22, e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	private MotionTracker motionTracker;
	private GestureLibrary gestureLibrary;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// When the converted event differs from the received one, it is a copy made here and is
		// recycled after use. The received event belongs to the framework.
		MotionEvent evt = convertHoverEvent(view, event);
		if (evt != null) {
			handleTouch(view, evt);
			if (evt != event) {
				evt.recycle();
			}
		}
		// Always consumes the event, including dropped hover events.
		return true;
	}
}
