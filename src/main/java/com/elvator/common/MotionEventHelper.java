/*
 * Rewrites hover events as touch-style events on a copy: enter becomes down, move becomes move,
 * and exit becomes up. The copy also gets a mouse source and a down time. setSource and
 * setDownTime are looked up once by reflection when the class loads. The static lastDownTime links
 * each move and exit back to the time of the latest enter.
 */
package com.elvator.common;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MotionEventHelper {

	private static final Class<?> motionEventClass = MotionEvent.class;
	private static final Method setSourceMethod;
	private static final Method setDownTimeMethod;

	static {
		setSourceMethod = ReflectUtil.findMethod(motionEventClass, "setSource", int.class);
		setDownTimeMethod = ReflectUtil.findMethod(motionEventClass, "setDownTime", long.class);
	}

	// Turns hover events into mouse-sourced touch events
	public static MotionEvent fixMotionEvent(MotionEvent event) {
		// obtain makes a new copy, so the caller's event is left unchanged, and the returned copy
		// is a separate object.
		MotionEvent eve = MotionEvent.obtain(event);

		// Move and exit events reuse the time stored by the last enter, or 0 if none occurred
		// since the last exit. Example: enter at 5000 gives a down event with time 5000, then a
		// move and the exit both carry 5000.
		long downTime = lastDownTime;
		switch (eve.getAction()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			eve.setAction(MotionEvent.ACTION_DOWN);
			downTime = SystemClock.uptimeMillis();
			lastDownTime = downTime;
			break;

		case MotionEvent.ACTION_HOVER_MOVE:
			eve.setAction(MotionEvent.ACTION_MOVE);
			break;

		case MotionEvent.ACTION_HOVER_EXIT:
			eve.setAction(MotionEvent.ACTION_UP);
			// Only the shared field is cleared; the local downTime still holds the enter's time
			// for this up event.
			lastDownTime = 0;
			break;

		default:
			// Events that are not hover enter, move or exit keep their own down time.
			downTime = eve.getDownTime();
		}
		setEventSource(eve, InputDevice.SOURCE_MOUSE);
		setEventDownTime(eve, downTime);
		return eve;
	}

	private static long lastDownTime = 0;

	public static void setEventSource(MotionEvent event, int value) {
		ReflectUtil.invokeOrDefault(event, null, setSourceMethod, value);
	}

	public static void setEventDownTime(MotionEvent event, long downTime) {
		ReflectUtil.invokeOrDefault(event, null, setDownTimeMethod, downTime);
	}
}
