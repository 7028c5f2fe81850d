/*
 * Base for touch forms with text fields: subclasses fill inputFields and nextButton and implement
 * submit. The button, an IME Done, Next or Search action, and the soft-right key all call submit,
 * while soft-left cancels through Back. On resume the focused field, or else the first one, sets
 * the button label and gets the keyboard.
 */
package com.elvator.common;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class InputTouchFormActivity extends TouchFormActivity
		implements TextView.OnEditorActionListener, android.view.View.OnClickListener,
		View.OnFocusChangeListener {

	protected Button nextButton;

	protected final List<EditText> inputFields = new ArrayList<EditText>();

	protected void cancel() {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		submit();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ( actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {

			// 多行文本框的完成键不提交
			if (actionId == EditorInfo.IME_ACTION_DONE
					&& (v.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
							== (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
				return false;
			}

			// Returning true marks the editor action as handled.
			submit();
			return true;
		}

		return false;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// With several fields the button reads nextstep except on the last field, or on a view not
		// in the list, where it reads ok; with one field the label is left as it is.
		if (hasFocus && inputFields.size() > 1) {
			int i = inputFields.indexOf(v);
			if (i < 0 || i >= inputFields.size() - 1) {
				nextButton.setText(getString(StringRes.ok));
			} else {
				nextButton.setText(getString(StringRes.nextstep));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// These compare the event's key code, not the keyCode argument, and still pass the event
		// on to the base class.
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			submit();
		} else if (KeyEvent.KEYCODE_SOFT_LEFT == event.getKeyCode()) {
			cancel();
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!inputFields.isEmpty()) {

			EditText input = inputFields.get(0);

			for (EditText et : inputFields) {
				if (et.hasFocus()) {
					input = et;
					break;
				}
			}

			// Called directly so the button label matches the chosen field even when no focus
			// event fires.
			onFocusChange(input, true);

			InputMethodHelper.showKeyboard(input);
		}
	}

	protected abstract void submit();
}
