package com.elvator.common.gesture;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 收集第一根手指的轨迹点，生成供手势库识别的笔画
 */
public class GestureBuilder {
	private final ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();

	/**
	 * 加入事件中第一根手指的点，包括历史点
	 */
	public void addEvent(MotionEvent event) {
		for (int i = 0; i < event.getHistorySize(); i++) {
			points.add(new GesturePoint(event.getHistoricalX(0, i), event.getHistoricalY(0, i), event.getHistoricalEventTime(i)));
		}
		points.add(new GesturePoint(event.getX(0), event.getY(0), event.getEventTime()));
	}

	public void clear() {
		points.clear();
	}

	public boolean hasPoints() {
		return !points.isEmpty();
	}

	/**
	 * @return 由收集的点组成的单笔画手势，点数不足2个时返回null
	 */
	public Gesture build() {
		if (points.size() < 2) {
			return null;
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}
}
