/*
 * Shows a confirm-or-cancel prompt whose kind comes from the launching intent's MIME type (Alarm,
 * Delete, Call or Weiboregister, with none meaning Delete), speaks it and ends with a result. A
 * right swipe or the confirm/submit key either dials PhoneNumber for Call or returns RESULT_OK. A
 * left swipe or Back returns RESULT_CANCELED. onCreate sets the prompt fields once, and the
 * gesture actions, the key handler and onResume all read them afterwards.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.gesture.TouchGestureHandler;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class DialogActivity extends TouchFormActivity {

	String actionType = null;

	String phoneNumber = null;

	/**
	 * -1 means no TextSize extra was given, and then the layout's own text size is kept.
	 */
	float textSize = -1;

	private String promptText = null;
	
	/**
	 * Optional spoken form of the prompt; when set, onResume speaks it instead of promptText.
	 */
	private String speakPrompt = null;

	TouchGestureHandler gestureHandler = null;

	@Override
	public void onBackPressed() {
		SpeechManager.getInstance().speakNow("取消,返回");
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.dialog_activity);

		Intent intent = getIntent();

		textSize = intent.getIntExtra("TextSize", -1);
		actionType = intent.getType();
		
		if (actionType == null) {
			actionType = "Delete";
		}
		
		// An alarm dialog must be usable on a locked, dark device, so these flags let it show over
		// the lock screen, dismiss the keyguard, turn the screen on and keep it on.
		if (actionType.equals("Alarm")) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		promptText = intent.getStringExtra("PromptString");
		speakPrompt = intent.getStringExtra("PromptStringForSpeak");

		View linearLayout = findViewById(IdRes.linearlayout);
		TextView promptView = (TextView) findViewById(IdRes.text);

		// Each known type appends its swipe hint to both prompts, and Delete also supplies a
		// default question when PromptString is absent; Alarm and any other type show the prompt
		// exactly as given.
		if (actionType.equals("Delete")) {
			promptText = (promptText != null) ? (promptText + "右划确定,左划取消！")
					: "确定要删除吗?右划确定,左划取消！";
			if (speakPrompt != null) {
				speakPrompt += "右划确定,左划取消！";
			}
		} else if (actionType.equals("Call")) {
			phoneNumber = intent.getStringExtra("PhoneNumber");

			promptText += "右划呼叫,左划取消！";
			if (speakPrompt != null) {
				speakPrompt += "右划确定,左划取消！";
			}
		} else if (actionType.equals("Weiboregister")) {
			promptText += "右划确定,左划取消！";
			if (speakPrompt != null) {
				speakPrompt += "右划确定,左划取消！";
			}
		}

		promptView.setText(promptText);
		if (textSize != -1) {
			promptView.setTextSize(textSize);
		}

		// Built after the hint is appended, so the help text also tells the user which swipe does
		// what.
		helpText = getString(StringRes.confirmdialog_w) + "," + promptText;

		gestureHandler = new TouchGestureHandler(this, linearLayout);
		gestureHandler.setGesturesEnabled(false);

		// 设置右划为：确定
		gestureHandler.putAction(4,
				new TouchGestureHandler.GestureAction() {
					@Override
					public void onGesture(MotionEvent e,
							com.elvator.common.gesture.MotionTracker.MotionInfo mi) {
						if (actionType.equals("Call")) {

							// The Call path never calls setResult, so the caller sees the default
							// RESULT_CANCELED even after dialing; an empty number just closes the
							// dialog.
							if (phoneNumber.length() > 0) {
								AppHelper.callPhone(DialogActivity.this, context,
										phoneNumber, -1);
							}
						} else {
							SpeechManager.getInstance().speak("确定");
							setResult(RESULT_OK);
						}

						finish();
					}
				});

		// 设置左划为：取消
		gestureHandler.putAction(3,
				new TouchGestureHandler.GestureAction() {
					@Override
					public void onGesture(MotionEvent e,
							com.elvator.common.gesture.MotionTracker.MotionInfo mi) {
						SpeechManager.getInstance().speakNow("取消,返回");
						setResult(RESULT_CANCELED);
						finish();
					}
				});

		// 重读提示
		gestureHandler.putAction(20,
				new TouchGestureHandler.GestureAction() {

					@Override
					public void onGesture(MotionEvent e,
							com.elvator.common.gesture.MotionTracker.MotionInfo mi) {
						if (promptText != null) {
							SpeechManager.getInstance().speak("[n1]" + promptText);
						}
					}

				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Both keys behave exactly like the right swipe, including finishing without a result for
		// Call.
		if (keyCode == getConfirmKeyCode() || keyCode == getSubmitKeyCode()) {
			if (actionType.equals("Call")) {
				if (phoneNumber.length() > 0) {
					AppHelper.callPhone(this, context, phoneNumber, -1);
				}
			} else {
				SpeechManager.getInstance().speak("确定");
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only the first, so coming back to the dialog repeats the
		// question; speakPrompt takes precedence over promptText.
		if (speakPrompt != null) {
			SpeechManager.getInstance().speak("[n1]" + speakPrompt);
		} else if (promptText != null) {
			SpeechManager.getInstance().speak("[n1]" + promptText);
		}
	}
}
