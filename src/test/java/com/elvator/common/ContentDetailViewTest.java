package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.filemanager.AppHost;
import com.elvator.stubs.SpeakServiceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A full press, down then up, sent to the layout that handles navigation.
     */
    private static void key(ContentDetailView view, int code) {
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * The text covered by the selection, which is what the cursor keys move.
     */
    private static String selected(ContentDetailView view) {
        return view.content.substring(view.textView.getSelectionStart(), view.textView.getSelectionEnd());
    }

    @Test
    public void keysMoveByLineAndCharacterAndTheActionMenuCopiesAPhoneNumberWithSpaces() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ContentDetailView.class)
                .putExtra("ContentDetail", "你好世界\n电话138 1234 5678，再见");
        ContentDetailView view = Robolectric.buildActivity(ContentDetailView.class, intent).setup().visible().get();
        // On open, the cursor is on the first character.
        assertEquals("你", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_DOWN);            // next line, cursor on its first character
        assertEquals("电", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);           // the first step after the start edge stays put
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("话", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);           // onto the number: the whole number is selected
        assertEquals("138 1234 5678", selected(view));

        for (int repeat = 0; repeat < 10; repeat++) {     // holding center opens the action menu
            // The repeat count rises from 0 to 9, so the view sees one held key rather than ten
            // presses.
            view.linearLayout.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        }
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Dialog menu = ShadowDialog.getLatestDialog();
        CommonGestureListView list = (CommonGestureListView) menu.findViewById(IdRes.list);
        ListAdapter rows = list.getAdapter();
        // The click below relies on this index, so the row order of the action menu matters.
        assertEquals("替换复制电话号码", ((SettingItem) rows.getItem(2)).itemName);
        list.performItemClick(null, 2, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied number keeps the spaces it was written with.
        assertEquals("138 1234 5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!menu.isShowing());
    }

    @Test
    public void aRepeatedMarkedCharacterIsSpokenOnceMarkedAndDownSelectsASpacedPhoneNumber() {
        SpeakServiceStandIn reader = new SpeakServiceStandIn();
        // SpeechManager is shared through getInstance, so the finally block unbinds this reader
        // before other tests run.
        SpeechManager.getInstance().bindService(reader, RuntimeEnvironment.getApplication(), null);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailView.class)
                    .putExtra("ContentDetail", "重[=chong2]要的重[=chong2]点\n138 1234 5678，再见");
            ContentDetailView view = Robolectric.buildActivity(ContentDetailView.class, intent).setup().visible().get();
            // Drops whatever was spoken while the screen opened.
            reader.takeSpoken();
            view.speakFromCursor();
            // Spoken as one string, with the markers left in the text.
            assertEquals("[重[=chong2]要的重[=chong2]点\n138 1234 5678，再见]", reader.takeSpoken().toString());
            key(view, KeyEvent.KEYCODE_DPAD_DOWN);        // onto the first digit of the next line
            assertEquals("138 1234 5678", selected(view));
        } finally {
            SpeechManager.getInstance().bindService(null, RuntimeEnvironment.getApplication(), null);
        }
    }

    @Test
    public void emptyContentClosesTheReader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailView.class);
        // Without a ContentDetail extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(ContentDetailView.class, intent).setup().get().isFinishing());
    }

    private static MotionEvent twoFingers(long down, long time, int action) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 200;
        at[0].y = 200;
        at[1].x = 300;
        at[1].y = 200;
        // Shifting pointer index 1 into the action makes the second finger the one going down or
        // up.
        return MotionEvent.obtain(down, time, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * First finger down at 0 ms, second down at 10, second up at 60, first up at 80.
     */
    private static void twoFingerTap(ContentDetailView view) {
        long down = SystemClock.uptimeMillis();
        view.textView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.textView.dispatchTouchEvent(twoFingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN));
        view.textView.dispatchTouchEvent(twoFingers(down, down + 60, MotionEvent.ACTION_POINTER_UP));
        view.textView.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 200, 200, 0));
    }

    @Test
    public void twoFingerTapTwiceOpensTheLinkMenuAndATelLinkCalls() throws Exception {
        AppHost host = new AppHost(tmp.newFolder("sdcard"), true);
        // The call intent is expected to name this package.
        host.installApp("com.elvator.phonepackage");
        host.start(new Intent(RuntimeEnvironment.getApplication(), ContentDetailView.class)
                .putExtra("ContentDetail", "请访问 http://example.com/a 或致电 13812345678"));
        ContentDetailView view = (ContentDetailView) host.top();
        twoFingerTap(view);
        twoFingerTap(view);
        shadowOf(Looper.getMainLooper()).idle();            // the menu lays out its rows
        // The tel link is two rows down, after the http link that comes first in the text.
        host.run("down");
        host.run("down");
        host.run("center");
        Intent call = host.started().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());
        assertEquals("com.elvator.phonepackage", call.getPackage());
    }
}
