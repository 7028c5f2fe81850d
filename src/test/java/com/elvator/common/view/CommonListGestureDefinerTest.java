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

@RunWith(RobolectricTestRunner.class)
public class CommonListGestureDefinerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		CursorModeConfig.getInstance().setEffectEnabled(false);
		host = new AppHost(tmp.newFolder("sdcard"), true);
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
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("swipe-down");
		host.run("swipe-up");
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("tap");
		int under = list.getSelectedPosition();
		assertTrue(under > 0);
		assertEquals("[f" + (10 + under) + ".txt,]", host.spoken().toString());
		assertEquals("[closed]", host.run("double-tap"));
		assertEquals(new File(host.storage, "f" + (10 + under) + ".txt").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void holdingAFingerFiresTheLongClickAndReleasingDoesNotActivate() throws Exception {
		Activity picker = host.top();
		CommonGestureListView list = (CommonGestureListView) picker.findViewById(IdRes.list);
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
		assertEquals(list.getSelectedPosition(), longClicked[0]);
		assertFalse(picker.isFinishing());
	}

	@Test
	public void leftStrokeGoesBack() throws Exception {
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
			x += i <= 8 ? (i % 3 - 1) * 2 : 12;
			y += i <= 8 ? -12 : (i % 3 - 1) * 2;
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.elvator.phoneapp", command.getPackage());
		assertEquals("onGesture", command.getStringExtra("ExtraCommand"));
		assertEquals(7, command.getIntExtra("GestureId", 0));
	}
}
