package com.elvator.common.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonPickerTest {
	@Test
	public void keysStepAndWrapAndDigitsSetTheValueInItsRange() {
		CommonPicker picker = new CommonPicker(RuntimeEnvironment.getApplication(), null);
		picker.setRange(0, 9);
		picker.setCirculation(true);
		picker.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("1", picker.getText().toString());
		picker.onKeyUp(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		assertEquals(7, picker.getValue());
		picker.setRange(1, 7);
		picker.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("1", picker.getText().toString());
	}
}
