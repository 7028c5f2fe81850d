package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;

import com.elvator.filemanager.AppHost;
import com.elvator.support.file.FileSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test works over a live FileSelector screen, so dialogs and tasks have a running activity to
 * attach to.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppHost host;
	private Activity activity;
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost(tmp.newFolder("sdcard"), true);
		// Created before the picker starts, so its txt filter lists one file.
		new java.io.File(host.storage, "a.txt").createNewFile();
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), FileSelector.class.getName())
				.putExtra("dir", host.storage.getPath()).putExtra("suffix", "txt"));
		activity = host.top();
	}

	private BaseDialog.CloseListener recorder() {
		return new BaseDialog.CloseListener() {
			@Override
			public void onClose(boolean confirmed) {
				results.add(confirmed);
			}
		};
	}

	@Test
	public void confirmDialogReportsConfirmAndCancel() {
		ConfirmDialog.showConfirm(activity, "确定删除吗", recorder());
		assertTrue(host.run("menu").contains("确定删除吗"));
		host.run("center");
		ConfirmDialog.showConfirm(activity, "确定删除吗", recorder());
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the second dialog's spoken prompt, so the assertion below sees only what back
		// produced.
		host.reader.takeSpoken();
		host.run("back");
		// Center confirms the first dialog (true) and back cancels the second (false), in call
		// order.
		assertEquals("[true, false]", results.toString());
		assertEquals("[返回]", host.spoken().toString());
	}

	@Test
	public void inputDialogChecksTheTextAndReturnsIt() {
		InputDialog.showInput(activity, "新建文件夹", "文件列表", "", InputType.TYPE_CLASS_TEXT,
				InputDialog.defaultValidator, new InputDialog.ResultListener() {
					@Override
					public void onResult(String text) {
						results.add(text);
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		// Enter on empty text fails defaultValidator: the dialog stays open and the error is
		// spoken.
		host.run("enter");
		// 输入法动作在500毫秒后确认
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(host.screen().startsWith("[dialog]"));
		assertEquals("[输入内容不能为空]", host.reader.takeSpoken().toString());
		host.run("text 文档");
		host.run("enter");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("[文档]", results.toString());
		assertTrue(host.screen().startsWith("=="));
	}

	@Test
	public void taskRunsOffTheUiThreadAndItsResultIsSpoken() {
		TaskProgressDialog.runTask(activity, "复制", "复制文件", new DefaultTaskCallback() {
			@Override
			public Integer onTaskRun(TaskProgressDialog dialog) {
				results.add(Looper.myLooper() == Looper.getMainLooper());
				// Only this task records, so its single call returns 200, which is reported as
				// success; any other call would return 500.
				return results.size() == 1 ? 200 : 500;
			}

			@Override
			public boolean shouldSkipSuccessToast() {
				return false;
			}
		});
		host.run("wait");
		assertTrue(host.spoken().toString(), host.spoken().contains("复制文件成功"));
		TaskProgressDialog.runTask(activity, "复制", "复制文件", new DefaultTaskCallback() {
			@Override
			public Integer onTaskRun(TaskProgressDialog dialog) {
				return 500;
			}

			@Override
			public boolean shouldSkipSuccessToast() {
				return false;
			}
		});
		host.run("wait");
		assertTrue(host.spoken().toString(), host.spoken().contains("复制文件失败"));
		// Only the first task records, and false means onTaskRun ran off the main looper.
		assertEquals("[false]", results.toString());
	}
}
