/*
 * Tells a short press from a long press of a hardware key by timing the gap between onKeyDown and
 * onKeyUp on a Handler. The Handler is created on the constructing thread, which needs a Looper.
 * Key-down queues a 230 ms marker message and a 1000 ms long-press task. Key-up cancels the task
 * and reports a short press only while the marker is still queued.
 */
package app.hardware;

import android.os.Handler;
import android.view.KeyEvent;

public class LongPressHandler {

	protected Handler handler;
	
	protected Object lock;
	
	protected Runnable longPressTask;
	
	protected KeyCallback listener;
	
	protected int pendingKeyCode;
	
	protected long downTime;
	
	public interface KeyCallback {
		
		public boolean onKeyLongPress(int keyCode, KeyEvent event);
		
		/**
		 * 
		 * @param keyCode - 短按的键值
		 * @return - 是否拦截处理了逻辑
		 */
		public boolean onKeyShortPress(int keyCode);
		
	}
	
	public LongPressHandler() {
		lock = new byte[0];
		pendingKeyCode = -1;
		handler = new Handler();
	}
	
	private void cancelLongPress() {
		synchronized (lock) {
			if (longPressTask != null) {
				handler.removeCallbacks(longPressTask);
				longPressTask = null;
			}
		}
	}
	
	public void setListener(KeyCallback listener) {
		this.listener = listener;
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Auto-repeat events for a held key carry the same key code and down time, so they do not
		// restart the timers.
		if (pendingKeyCode != keyCode && downTime != event.getDownTime()) {
			downTime = event.getDownTime();
			cancelLongPress();
			pendingKeyCode = keyCode;
			if (listener != null) {
				longPressTask = new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							// A task that was cancelled or replaced by a newer key-down compares
							// unequal here and does nothing.
							if (longPressTask == this) {
								if (listener != null) {
									listener.onKeyLongPress(keyCode, event);
								}
								longPressTask = null;
							}
						}
					}
					
				};
				handler.postDelayed(longPressTask, 1000);
				// Example: released at 150 ms, the marker is still queued, so onKeyUp reports a
				// short press. Released at 500 ms, neither callback fires.
				handler.sendEmptyMessageDelayed(keyCode, 230);
			}
		}
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		cancelLongPress();
		pendingKeyCode = -1;
		if (handler.hasMessages(keyCode)) {
			handler.removeMessages(keyCode);
			return listener.onKeyShortPress(keyCode);
		}
		return false;
	}
	
}
