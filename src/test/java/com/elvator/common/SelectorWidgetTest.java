package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectorWidgetTest {

    private static SelectorWidget start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorWidget.class).putExtras(extras);
        return Robolectric.buildActivity(SelectorWidget.class, intent).setup().get();
    }

    private static void key(SelectorWidget w, int code) {
        // Keys are delivered through onKeyUp, which is where the widget acts.
        w.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static String shown(SelectorWidget w) {
        return ((TextView) w.findViewById(IdRes.displayedtext)).getText().toString();
    }

    @Test
    public void twoCountersWrapWithKeysAndReturnBothResults() {
        // Extras are numbered per counter, and PromptSuffix1 is appended to the shown value: 12
        // becomes "12月".
        SelectorWidget w = start(new Intent().putExtra("Selectors", 2)
                .putExtra("StartValue1", 1).putExtra("EndValue1", 12).putExtra("CurrentValue1", 12)
                .putExtra("PromptSuffix1", "月")
                .putExtra("StartValue2", 0).putExtra("EndValue2", 59).putExtra("CurrentValue2", 30));
        assertEquals("12月", shown(w));
        key(w, KeyEvent.KEYCODE_DPAD_DOWN);      // past the end wraps to the start
        assertEquals("1月", shown(w));
        key(w, KeyEvent.KEYCODE_DPAD_CENTER);    // next counter
        assertEquals("30", shown(w));
        // Up lowers the second counter from 30 to 29.
        key(w, KeyEvent.KEYCODE_DPAD_UP);
        w.onBackPressed();                       // back goes to the first counter, keeping its value
        assertEquals("1月", shown(w));
        // Center moves on to the second counter, which keeps 29, and Enter confirms both counters.
        key(w, KeyEvent.KEYCODE_DPAD_CENTER);
        key(w, KeyEvent.KEYCODE_ENTER);
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals(1, shadowOf(w).getResultIntent().getIntExtra("SelectResult1", -1));
        assertEquals(29, shadowOf(w).getResultIntent().getIntExtra("SelectResult2", -1));
    }

    private static void touch(View v, int action, long down, long time, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The test owns the obtained event and recycles it once it has been dispatched.
        e.recycle();
    }

    @Test
    public void verticalDragStepsAndSwipesConfirmOrCancel() {
        // Starts at 4: two drag steps down should give 6.
        SelectorWidget w = start(new Intent().putExtra("EndValue1", 10).putExtra("CurrentValue1", 4)
                .putExtra("NextValueWithLimit", true));
        View surface = w.findViewById(IdRes.linearlayout);
        long t = SystemClock.uptimeMillis();
        touch(surface, MotionEvent.ACTION_DOWN, t, t, 300, 100);
        touch(surface, MotionEvent.ACTION_MOVE, t, t + 100, 300, 190);   // 90 px down: one step
        touch(surface, MotionEvent.ACTION_MOVE, t, t + 200, 300, 280);   // 90 px more: another
        touch(surface, MotionEvent.ACTION_UP, t, t + 300, 300, 280);
        assertEquals("6", shown(w));

        t += 1000;                                                      // quick right swipe confirms
        touch(surface, MotionEvent.ACTION_DOWN, t, t, 100, 300);
        // 300 px right in 100 ms with only 10 px of vertical drift.
        touch(surface, MotionEvent.ACTION_MOVE, t, t + 50, 250, 305);
        touch(surface, MotionEvent.ACTION_UP, t, t + 100, 400, 310);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals(6, shadowOf(w).getResultIntent().getIntExtra("SelectResult1", -1));

        // Default extras; the left swipe below still cancels.
        SelectorWidget cancelled = start(new Intent());
        surface = cancelled.findViewById(IdRes.linearlayout);
        touch(surface, MotionEvent.ACTION_DOWN, t, t, 400, 300);         // left swipe cancels
        touch(surface, MotionEvent.ACTION_UP, t, t + 100, 100, 300);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void aSwipeThatCancelsTheVolumeSelectorRestoresTheVolume() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The widget's starting value of 5 matches this volume.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        SelectorWidget w = start(new Intent().putExtra("SpecialForVoiceSize", true)
                .putExtra("SpecialForStreamType", AudioManager.STREAM_RING).putExtra("EndValue1", 7).putExtra("CurrentValue1", 5));
        View surface = w.findViewById(IdRes.linearlayout);
        long t = SystemClock.uptimeMillis();
        touch(surface, MotionEvent.ACTION_DOWN, t, t, 300, 100);
        touch(surface, MotionEvent.ACTION_MOVE, t, t + 100, 300, 190);   // one step up to 6
        touch(surface, MotionEvent.ACTION_UP, t, t + 300, 300, 190);
        // The volume changes during selection, before anything is confirmed.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));

        t += 1000;
        touch(surface, MotionEvent.ACTION_DOWN, t, t, 400, 300);         // left swipe cancels
        touch(surface, MotionEvent.ACTION_UP, t, t + 100, 100, 300);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
        // Cancelling puts back the volume the widget started with.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
