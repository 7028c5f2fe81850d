package com.elvator.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommonListItem;
import com.elvator.common.CursorModeConfig;
import com.elvator.common.IdRes;
import com.elvator.common.SettingItem;
import com.elvator.common.view.CommonListView;
import com.elvator.filemanager.AppHost;
import com.elvator.support.file.DirectorySelector;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		CursorModeConfig.getInstance().setEffectEnabled(false);
		host = new AppHost(tmp.newFolder("sdcard"), true);
	}

	private CommonListView startFilePicker(int files) throws Exception {
		for (int i = 10; i < 10 + files; i++) {
			new File(host.storage, "f" + i + ".txt").createNewFile();
		}
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), FileSelector.class.getName())
				.putExtra("dir", host.storage.getPath()).putExtra("suffix", "txt"));
		CommonListView list = (CommonListView) host.top().findViewById(IdRes.list);
		// 列表在绘制时计算每页的行数
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		return list;
	}

	@Test
	public void keysSelectWithWrapPageSpeakHelpAndActivate() throws Exception {
		CommonListView list = startFilePicker(30);
		Activity picker = host.top();
		host.run("down");
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("up");
		assertEquals("[f39.txt,]", host.spoken().toString());
		host.run("down");
		host.run("right");
		int page = list.getSelectedPosition();
		assertTrue(page > 1);
		assertEquals("[f" + (10 + page) + ".txt,]", host.spoken().toString());
		host.run("left");
		assertEquals(0, list.getSelectedPosition());
		host.run("menu");
		assertEquals("[当前目录:sdcard]", host.spoken().toString());
		host.run("down");
		assertEquals("[closed]", host.run("enter"));
		assertEquals(new File(host.storage, "f11.txt").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void holdingCenterFiresTheLongClickInsteadOfActivating() throws Exception {
		CommonListView list = startFilePicker(3);
		final int[] longClicked = {-1};
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longClicked[0] = position;
				return true;
			}
		});
		host.run("down");
		host.run("down");
		Activity picker = host.top();
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, longClicked[0]);
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void backLeavesTheLevelAndConfirmsDroppingUnsavedChanges() throws Exception {
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), DirectorySelector.class.getName()));
		host.run("down");
		assertTrue(host.run("center").startsWith("== 当前目录:sdcard"));
		assertTrue(host.run("back").startsWith("== 请选择扩展存储卡"));

		final CommonListActivity activity = (CommonListActivity) host.top();
		activity.pushPage(new ListPageHandler(activity) {
			@Override
			public String getTitle() {
				return "编辑";
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				items.add(new SettingItem(0, "名称"));
			}

			@Override
			public boolean hasUnsavedChanges() {
				return true;
			}
		});
		String dialog = host.run("back");
		assertTrue(dialog, dialog.contains("您尚未保存所做的修改，确定不做保存直接返回吗？"));
		assertTrue(host.run("center").startsWith("== 请选择扩展存储卡"));
	}
}
