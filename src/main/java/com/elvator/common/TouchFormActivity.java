/*
 * Serves as the base Activity for screens driven by keys, touch tracks and spoken help. Static
 * getters map logical keys to D-pad codes, or to letter keys when altKeyMode is on. Touch
 * positions go into static lists shared by every instance; resetTouch starts each track before
 * recordTouch and handleTouchEvent append to it. Lifecycle hooks set up shared helpers, re-bind
 * speech and apply the stored brightness, and key code 1000 triggers delayed window and gesture
 * work.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.hardware.BrightnessUtils;
import app.ui.ActivityHooks;
import com.elvator.common.gesture.TouchGestureHandler;

/**
 * 记录触摸轨迹并处理按键的基础Activity
 */
public class TouchFormActivity extends Activity {
	public static boolean debugMode = false;

	public static boolean altKeyMode;

	public static int getCenterKeyCode() {
		if (altKeyMode) {
			return KeyEvent.KEYCODE_F;
		} else {
			return KeyEvent.KEYCODE_DPAD_CENTER;
		}
	}

	public static int getDownKeyCode() {
		if (altKeyMode) {
			return KeyEvent.KEYCODE_C;
		} else {
			return KeyEvent.KEYCODE_DPAD_DOWN;
		}
	}

	public static int getEnterKeyCode() {
		return KeyEvent.KEYCODE_ENTER;
	}

	public static int getLeftKeyCode() {
		if (altKeyMode) {
			return KeyEvent.KEYCODE_D;
		} else {
			return KeyEvent.KEYCODE_DPAD_LEFT;
		}
	}

	public static int getRightKeyCode() {
		if (altKeyMode) {
			return KeyEvent.KEYCODE_G;
		} else {
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		}
	}

	public static int getUpKeyCode() {
		if (altKeyMode) {
			return KeyEvent.KEYCODE_R;
		} else {
			return KeyEvent.KEYCODE_DPAD_UP;
		}
	}

	/*************************************** View的Touch事件输入记录部分 BEGIN ***************************************/
	/**
	 * 记录View的按下时发生的坐标和时间信息
	 */
	protected static float lastDownX = 0, lastDownY = 0, lastMoveX = 0, lastMoveY = 0;
	protected static long downTime = 0, moveTime = 0;
	/**
	 * 记录touch事件点信息
	 */
	protected static List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
	/**
	 * 记录第2个点的轨迹
	 */
	protected static List<TouchPoint> extraTouchPoints = new ArrayList<TouchPoint>();

	/**
	 * 记录Touch事件， event为事件，isUp为是否发生Touch up事件。
	 * @param event
	 */
	protected void recordTouch(MotionEvent event, boolean isUp) {
		// Pointer 0 always updates the last-move position. With one pointer, the point is appended
		// unless this is the final lift after a second pointer was tracked, so that lift adds
		// nothing. With two or more pointers, pointers 0 and 1 are appended together to the main
		// and extra lists.
		lastMoveX = event.getX(0);
		lastMoveY = event.getY(0);
		moveTime = event.getEventTime();
		if ((event.getPointerCount() == 1)) {
			if ((event.getAction() != MotionEvent.ACTION_UP)
					|| extraTouchPoints.isEmpty()) {
				touchPoints.add(new TouchPoint((int) lastMoveX, (int) lastMoveY,
						moveTime));
			}
		} else if (event.getPointerCount() >= 2) {
			touchPoints.add(new TouchPoint((int) lastMoveX, (int) lastMoveY,
					moveTime));
			extraTouchPoints.add(new TouchPoint((int) event.getX(1),
					(int) event.getY(1), event.getEventTime()));
		}
	}

	/**
	 * 处理多指Touch事件。
	 * @param event
	 * @return 是否消费掉该事件。
	 */
	boolean handleTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_POINTER_2_DOWN://261
			recordTouch(event, false);
			return true;
		case MotionEvent.ACTION_POINTER_2_UP://262
			recordTouch(event, false);
			return true;
		// Matches only when pointer index 0 lifts. A list holding more than one point drops its
		// last point, then recordTouch appends this event's positions, so the lift position
		// replaces the last move and each list keeps its starting point.
		case MotionEvent.ACTION_POINTER_UP:
			if (touchPoints.size() > 1) {
				touchPoints.remove(touchPoints.size() - 1);
			}
			if (extraTouchPoints.size() > 1) {
				extraTouchPoints.remove(extraTouchPoints.size() - 1);
			}
			recordTouch(event, true);
			return true;
		default:
			return false;
		}
	}

	/*************************************** View的Touch事件输入记录部分 END ***************************************/

	protected Context context;
	protected String hintText = "此界面尚未设置提示语";
	/**
	 * 按菜单键时朗读的帮助语
	 */
	protected String helpText = "此界面尚未提供帮助信息";
	
	/**
	 * Confirm maps to center, next to down, previous to left, back to right, menu to up and submit
	 * to Enter; all but submit follow altKeyMode.
	 */
	protected int getConfirmKeyCode() {
		return getCenterKeyCode();
	}
	protected int getNextKeyCode() {
		return getDownKeyCode();
	}

	protected int getPrevKeyCode() {
		return getLeftKeyCode();
	}

	protected int getBackKeyCode() {
		return getRightKeyCode();
	}

	protected int getMenuKeyCode() {
		return getUpKeyCode();
	}

	protected int getSubmitKeyCode() {
		return getEnterKeyCode();
	}

	protected String getHelpText() {
		if (helpText != null) {
			return helpText;
		}
		return "此界面尚未设置帮助提示语，请设置";
	}

	/**
	 * Starts a new track from a down event: both static lists are cleared and seeded with the down
	 * positions and time, and the extra list is seeded only if a second pointer is already down.
	 */
	protected void resetTouch(MotionEvent event) {
		lastDownX = event.getX(0);
		lastDownY = event.getY(0);
		downTime = event.getEventTime();
		touchPoints.clear();
		touchPoints.add(new TouchPoint((int) lastDownX, (int) lastDownY, downTime));
		extraTouchPoints.clear();
		if (event.getPointerCount() > 1) {
			extraTouchPoints.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), downTime));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		AppHelper.initActivity(this);
		AppHelper.checkActivity(this);
		SpeechManager.getInstance().initAccessibility(this);

		ActivityHooks.install(this);
	}

	private Handler handler = new Handler();

	private Runnable windowFlagsRunnable = new Runnable() {
		@Override
		public void run() {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	};

	private Runnable gestureRunnable = new Runnable() {
		@Override
		public void run() {
			TouchGestureHandler.sendGestureCommand(TouchFormActivity.this, 14);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 1000 为自定义的按键码
		if (keyCode == 1000) {
			// The window switches to non-fullscreen after 100 ms and gesture command 14 is sent
			// after 300 ms, both through this activity's handler; onKeyUp also consumes the
			// matching key-up.
			handler.postDelayed(windowFlagsRunnable, 100);
			handler.postDelayed(gestureRunnable, 300);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu without Alt speaks getHelpText, which falls back to a fixed prompt when helpText is
		// null.
		if (keyCode == KeyEvent.KEYCODE_MENU && !event.isAltPressed()) {
			SpeechManager.getInstance().speak(getHelpText());
		}
		if (keyCode == 1000) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SpeechManager.getInstance().bindIfNeeded(this);
		// Runs only when the cursor effect is off and isBrightnessFixed is false. A stored 11, or
		// a failed read, clears the window override so the system level applies. Any other value v
		// becomes (v - 1) * 25 + 30 scaled by the device ratio, so v = 3 gives 80 before scaling.
		if (!CursorModeConfig.isEffectEnabled() && !AppHelper.isBrightnessFixed()) {
			int brightnessMode = 11;
			try {
				brightnessMode = Settings.System.getInt(getContentResolver(), BrightnessUtils.getBrightnessSettingKey(), 11);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (brightnessMode != 11) {
				int brightnessLevel = brightnessMode - 1;
				brightnessLevel = brightnessLevel * 25 + 30;
				AppHelper.setScreenBrightness(this, (int)(brightnessLevel * BrightnessUtils.getBrightnessRatio()));
			} else {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		        getWindow().setAttributes(layoutParams);
			}
		}
	}

	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Returning false leaves every editor action to default handling.
			return false;
		}
	};
}
