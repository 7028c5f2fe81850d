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
import android.widget.TextView;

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
		// Every test here runs with the cursor effect off, except the plain-list test, which turns
		// it on itself.
		CursorModeConfig.getInstance().setEffectEnabled(false);
		host = new AppHost(tmp.newFolder("sdcard"), true);
	}

	/**
	 * Names run f10, f11 and so on, so they sort in creation order. For example, 30 files give
	 * f10.txt to f39.txt.
	 */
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
		// The first down selects row 0. Up from row 0 wraps to the last row, f39.
		assertEquals("[f10.txt,]", host.spoken().toString());
		host.run("up");
		assertEquals("[f39.txt,]", host.spoken().toString());
		host.run("down");
		// Right moves one page down. The page length comes from the earlier draw, so the new
		// position is above 1 and names f(10 + page).
		host.run("right");
		int page = list.getSelectedPosition();
		assertTrue(page > 1);
		assertEquals("[f" + (10 + page) + ".txt,]", host.spoken().toString());
		// Left from the second page goes back to row 0.
		host.run("left");
		assertEquals(0, list.getSelectedPosition());
		// Menu speaks the current folder, here the storage folder named sdcard.
		host.run("menu");
		assertEquals("[当前目录:sdcard]", host.spoken().toString());
		host.run("down");
		// Enter activates the row like center. The down before it moved from row 0 to row 1,
		// f11.txt.
		assertEquals("[closed]", host.run("enter"));
		assertEquals(new File(host.storage, "f11.txt").getAbsolutePath(),
				shadowOf(picker).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void pagingDownOnTheLastFullPageGoesToItsFirstRow() throws Exception {
		CommonListView list = startFilePicker(3);
		// Three files fit on one page, so each one has a child view.
		assertEquals(3, list.getChildCount());
		host.run("down");
		host.run("up");
		assertEquals(2, list.getSelectedPosition());
		// On the last page, right goes to the page's first row rather than past the end.
		host.run("right");
		assertEquals(0, list.getSelectedPosition());
		assertEquals("[f10.txt,]", host.spoken().toString());
	}

	@Test
	public void rowsShowTheirDescriptionsInTheirOwnFonts() throws Exception {
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), DirectorySelector.class.getName()));
		final CommonListActivity activity = (CommonListActivity) host.top();
		// Both rows use a selected description font of 99 in red, so the size shows which row
		// holds the selection.
		activity.pushPage(new ListPageHandler(activity) {
			@Override
			public String getTitle() {
				return "字体";
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				for (int i = 0; i < 2; i++) {
					items.add(new CommonListItem() {
						@Override
						protected String getItem() {
							return "标题";
						}

						@Override
						protected String getDescription() {
							return "说明";
						}

						@Override
						public com.elvator.common.view.CommonListItem.TextFont getSelectedDesFont(android.content.Context c) {
							return new com.elvator.common.view.CommonListItem.TextFont(99f, 0xffff0000);
						}
					});
				}
			}
		});
		// "wait" lets the pushed page load and lay out before its views are read.
		host.run("wait");
		CommonListView list = (CommonListView) activity.findViewById(IdRes.list);
		TextView description = (TextView) list.getChildAt(0).findViewById(IdRes.tv_list_item_description);
		float size = description.getTextSize();
		host.run("down");
		assertEquals(99f, description.getTextSize(), 0);
		host.run("down");
		// Once the selection moves to the second row, the first row's description returns to its
		// earlier size.
		assertEquals(size, description.getTextSize(), 0);
	}

	@Test
	public void thePlainListShowsARowWithOnlyASecondDescription() throws Exception {
		// Only this test runs with the effect on.
		CursorModeConfig.getInstance().setEffectEnabled(true);
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), DirectorySelector.class.getName()));
		final CommonListActivity activity = (CommonListActivity) host.top();
		activity.pushPage(new ListPageHandler(activity) {
			@Override
			public String getTitle() {
				return "两行";
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				items.add(new CommonListItem() {
					@Override
					protected String getItem() {
						return "标题";
					}

					@Override
					protected String getDescription2() {
						return "第二行";
					}
				});
			}
		});
		String screen = host.run("wait");
		// A row with only a second description still shows it after the title.
		assertTrue(screen, screen.startsWith("== 两行\n> 标题  第二行"));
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
		// Center is held for 1300 ms before release. The long click must fire on row 1, and the
		// release must not activate the row.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// The extra 300 ms gives any activation from the release time to run, so the picker being
		// unfinished shows that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, longClicked[0]);
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void backLeavesTheLevelAndConfirmsDroppingUnsavedChanges() throws Exception {
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), DirectorySelector.class.getName()));
		host.run("down");
		assertTrue(host.run("center").startsWith("== 当前目录:sdcard"));
		// Back leaves the folder level for the storage list and does not close the picker.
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
		// A page that reports unsaved changes asks before it is left. Center confirms and returns
		// to the storage list.
		String dialog = host.run("back");
		assertTrue(dialog, dialog.contains("您尚未保存所做的修改，确定不做保存直接返回吗？"));
		assertTrue(host.run("center").startsWith("== 请选择扩展存储卡"));
	}
}
