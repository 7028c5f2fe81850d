package com.elvator.common;

/**
 * 触摸轨迹上的一个点
 */
public class TouchPoint {
	private final int x;
	private final int y;
	private final long time;

	public TouchPoint(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public long getTime() {
		return time;
	}
}
