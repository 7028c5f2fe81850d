package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.elvator.common.view.CommonGestureListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailViewTest {

    private static void key(ContentDetailView view, int code) {
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static String selected(ContentDetailView view) {
        return view.content.substring(view.textView.getSelectionStart(), view.textView.getSelectionEnd());
    }

    @Test
    public void keysMoveByLineAndCharacterAndTheActionMenuCopiesAPhoneNumberWithSpaces() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ContentDetailView.class)
                .putExtra("ContentDetail", "你好世界\n电话138 1234 5678，再见");
        ContentDetailView view = Robolectric.buildActivity(ContentDetailView.class, intent).setup().visible().get();
        assertEquals("你", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_DOWN);            // next line, cursor on its first character
        assertEquals("电", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);           // the first step after the start edge stays put
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("话", selected(view));
        key(view, KeyEvent.KEYCODE_DPAD_RIGHT);           // onto the number: the whole number is selected
        assertEquals("138 1234 5678", selected(view));

        for (int repeat = 0; repeat < 10; repeat++) {     // holding center opens the action menu
            view.linearLayout.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        }
        view.linearLayout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Dialog menu = ShadowDialog.getLatestDialog();
        CommonGestureListView list = (CommonGestureListView) menu.findViewById(IdRes.list);
        ListAdapter rows = list.getAdapter();
        assertEquals("替换复制电话号码", ((SettingItem) rows.getItem(2)).itemName);
        list.performItemClick(null, 2, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("138 1234 5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!menu.isShowing());
    }

    @Test
    public void emptyContentClosesTheReader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDetailView.class);
        assertTrue(Robolectric.buildActivity(ContentDetailView.class, intent).setup().get().isFinishing());
    }
}
