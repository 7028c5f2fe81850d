package com.elvator.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CursorModeConfig;
import com.elvator.common.IdRes;
import com.elvator.common.gesture.MotionTracker;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.filemanager.AppHost;
import com.elvator.support.file.FileSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonListGestureDefinerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		CursorModeConfig.getInstance().setEffectEnabled(false);
		host = new AppHost(tmp.newFolder("sdcard"), true);
		// Names f10 to f19 keep position and name aligned: position 3 is f13.txt.
		for (int i = 10; i < 20; i++) {
			new File(host.storage, "f" + i + ".txt").createNewFile();
		}
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), FileSelector.class.getName())
				.putExtra("dir", host.storage.getPath()).putExtra("suffix", "txt"));
	}

	@Test
	public void strokesMoveAndLeaveTapsSelectAndActivate() throws Exception {
		Activity picker = host.top();
		CommonListView list = (CommonListView) picker.findViewById(IdRes.list);
		host.run("swipe-down");
		// The first stroke down speaks the first item.
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("swipe-down");
		host.run("swipe-up");
		// Down then up comes back to f10; only the latest step's speech is checked.
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("tap");
		int under = list.getSelectedPosition();
		assertTrue(under > 0);
		assertEquals("[f" + (10 + under) + ".txt,]", host.spoken().toString());
		// A double tap activates the item: the picker closes and returns its path in "file".
		assertEquals("[closed]", host.run("double-tap"));
		assertEquals(new File(host.storage, "f" + (10 + under) + ".txt").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void holdingAFingerFiresTheLongClickAndReleasingDoesNotActivate() throws Exception {
		Activity picker = host.top();
		CommonGestureListView list = (CommonGestureListView) picker.findViewById(IdRes.list);
		// The finger is held below for 1500 ms of looper time, longer than the 1300 set here.
		list.setLongPressEnabled(true, 1300);
		final int[] longClicked = {-1};
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longClicked[0] = position;
				return true;
			}
		});
		long down = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// 列表把300毫秒内跟在移动后的轻点当作拖动的结尾，这里让真实时间也过去
		Thread.sleep(350);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(longClicked[0] >= 0);
		// The long click reports the position that is selected.
		assertEquals(list.getSelectedPosition(), longClicked[0]);
		// Releasing after the long click must not activate the item.
		assertFalse(picker.isFinishing());
	}

	private static MotionEvent fingers(long down, int action, float y, int count) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 + 200 * i;
			at[i].y = y;
		}
		// The event time is the current uptime, so a real Thread.sleep between events shows in
		// their times.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void twoFingersScrollOnlyAfterTheStrokeTimeAndALaterTouchKeepsItsPlace() throws Exception {
		View pad = new View(host.top());
		TouchGestureHandler handler = new TouchGestureHandler(host.top(), pad);
		final List<String> seen = new ArrayList<>();
		TouchGestureHandler.GestureAction record = new TouchGestureHandler.GestureAction() {
			@Override
			public void onGesture(MotionEvent e, MotionTracker.MotionInfo info) {
				seen.add(e.getActionMasked() + "@" + (int) e.getY());
			}
		};
		// The same recorder is registered under both codes.
		handler.putAction(25, record);
		handler.putAction(26, record);
		long down = SystemClock.uptimeMillis();
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_DOWN, 300, 1));
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 2));
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_MOVE, 310, 2));
		// A move made right after the second finger lands is too early to scroll.
		assertEquals("[]", seen.toString());
		// Real time has to pass, because the handler goes by the event times.
		Thread.sleep(500);
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_MOVE, 320, 2));
		// 2 is ACTION_MOVE, at y 320.
		assertEquals("[2@320]", seen.toString());
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 320, 2));
		handler.onTouch(pad, fingers(down, MotionEvent.ACTION_UP, 320, 1));
		// 双指抬起后随即一指按住：按住的位置在事件被系统回收、重用之后仍然不变
		seen.clear();
		MotionEvent press = fingers(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 1);
		handler.onTouch(pad, press);
		// Recycled straight away: the handler must keep its own copy of the press position.
		press.recycle();
		MotionEvent other = fingers(SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 0 is ACTION_DOWN at y 200, not the 50 of the event obtained after the recycle.
		assertEquals("[0@200]", seen.toString());
		other.recycle();
	}

	@Test
	public void leftStrokeGoesBack() throws Exception {
		// A left stroke closes the picker.
		assertEquals("[closed]", host.run("swipe-left"));
	}

	@Test
	public void aTurnWithoutActionGoesToTheScreenReader() throws Exception {
		View list = host.top().findViewById(IdRes.list);
		// 先上后右：手势库中的7
		long down = SystemClock.uptimeMillis();
		float x = 100, y = 300;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 16; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
			// Eight steps 12 px up, then eight steps 12 px right, 15 ms apart; (i % 3 - 1) * 2
			// adds -2, 0 or 2 px of sideways jitter.
			x += i <= 8 ? (i % 3 - 1) * 2 : 12;
			y += i <= 8 ? -12 : (i % 3 - 1) * 2;
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// An unhandled gesture is sent to the screen reader's package as a service intent carrying
		// its GestureId.
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.elvator.phoneapp", command.getPackage());
		assertEquals("onGesture", command.getStringExtra("ExtraCommand"));
		assertEquals(7, command.getIntExtra("GestureId", 0));
	}
}
