package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static DialogActivity start(Intent intent) {
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
    }

    @Test
    public void deleteConfirmsWithCenterAndCancelsWithBack() {
        DialogActivity dialog = start(intent().putExtra("PromptString", "您确认删除此消息吗？"));
        // A fixed swipe hint is appended to the prompt.
        assertEquals("您确认删除此消息吗？右划确定,左划取消！",
                ((TextView) dialog.findViewById(IdRes.text)).getText().toString());
        // Center on key up confirms with RESULT_OK.
        dialog.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // With no extras at all, back still cancels.
        DialogActivity cancelled = start(intent());
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void callTypeDialsTheNumberOnConfirm() {
        // Type "Call" plus a PhoneNumber makes confirming dial tel:<number>.
        DialogActivity dialog = start(intent().setType("Call")
                .putExtra("PromptString", "呼叫10086？").putExtra("PhoneNumber", "10086"));
        // Enter confirms in the same way as center.
        dialog.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent call = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
