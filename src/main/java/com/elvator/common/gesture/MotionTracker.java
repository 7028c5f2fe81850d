/*
 * Keeps private copies of the last two motion events and feeds every event to a VelocityTracker,
 * then builds a MotionInfo of deltas and velocity from them on demand. Each addEvent clears the
 * cached info, getMotionInfo computes it at most once per event, and reset releases both events
 * and the tracker.
 */
package com.elvator.common.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public class MotionTracker {
	private MotionEvent previousEvent;
	private MotionEvent currentEvent;
	private VelocityTracker velocityTracker;
	private MotionInfo cachedInfo;

	public static class MotionInfo {
		private float velocityX;
		private float velocityY = 0;
		private float deltaX = 0;
		private float deltaY = 0;

		private MotionInfo(float x, float y) {}

		public float getDeltaX() {
			return deltaX;
		}

		public float getDeltaY() {
			return deltaY;
		}

		public float getVelocityY() {
			return velocityY;
		}
	}

	private void computeDelta(MotionInfo motionInfo) {
		if (previousEvent != null) {
			// With no previous event, as right after reset, both deltas stay 0.
			motionInfo.deltaX = currentEvent.getX() - previousEvent.getX();
			motionInfo.deltaY = currentEvent.getY() - previousEvent.getY();
		}
	}

	private void recycleEvent(MotionEvent event) {
		if (event != null) {
			event.recycle();
		}
	}

	private void computeVelocity(MotionInfo motionInfo) {
		int pointerId = currentEvent.getPointerId(0);
		// The units of 1000 give pixels per second.
		velocityTracker.computeCurrentVelocity(1000);
		motionInfo.velocityX = velocityTracker.getXVelocity(pointerId);
		motionInfo.velocityY = velocityTracker.getYVelocity(pointerId);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Needs an event added since the last reset unless info is still cached; reset keeps the
	 * cached info alive.
	 */
	public MotionInfo getMotionInfo() {
		if (cachedInfo == null) {
			cachedInfo = new MotionInfo(currentEvent.getX(), currentEvent.getY());
			computeVelocity(cachedInfo);
			computeDelta(cachedInfo);
		}
		return cachedInfo;
	}

	public void addEvent(MotionEvent event) {
		if (event != null) {
			trackVelocity(event);
			// The oldest copy is recycled here because it is about to be dropped.
			recycleEvent(previousEvent);
			previousEvent = currentEvent;
			// The event is copied because the caller keeps ownership of the one passed in.
			currentEvent = MotionEvent.obtain(event);
			cachedInfo = null;
		}
	}

	public void reset() {
		// Keep the last motion info available after the events are released
		if (velocityTracker != null) {
			getMotionInfo();
		}
		releaseVelocityTracker();
		recycleEvent(previousEvent);
		previousEvent = null;
		recycleEvent(currentEvent);
		currentEvent = null;
	}
}
