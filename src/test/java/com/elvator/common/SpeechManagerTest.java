package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.filemanager.AppHost;
import com.elvator.support.file.FileSelector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onceBoundSpeechAndSettingsGoThroughTheReader() throws Exception {
		CursorModeConfig.getInstance().setEffectEnabled(false);
		AppHost host = new AppHost(tmp.newFolder("sdcard"), true);
		// Makes the picker speak its position prefix, here "第1项，共2项" for two txt files.
		host.reader.storeValue("SerialNumberPromptEnabled", "true");
		new File(host.storage, "a.txt").createNewFile();
		new File(host.storage, "b.txt").createNewFile();
		host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), FileSelector.class.getName())
				.putExtra("dir", host.storage.getPath()).putExtra("suffix", "txt"));
		host.run("down");
		assertEquals("[第1项，共2项，a.txt,]", host.spoken().toString());

		final boolean[] ran = {false};
		SpeechManager.getInstance().speakThenRun("复制完成", new Runnable() {
			@Override
			public void run() {
				ran[0] = true;
			}
		});
		// The runnable is posted, so the looper must run before it has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);
		assertEquals("[复制完成]", host.reader.takeSpoken().toString());
	}

	@Test
	public void withoutTheReaderSettingsKeepTheirDefaults() {
		SpeechManager speech = SpeechManager.getInstance();
		// 没有屏幕阅读器的服务（或连接已断开）
		speech.bindService(null, RuntimeEnvironment.getApplication(), null);
		// With no reader bound, each getter returns the default it was given.
		assertEquals(3, speech.getIntSetting("VibrateWithVoiceLevel", 3));
		assertTrue(speech.getBooleanSetting("EffectPromptOn", true));
		assertEquals("默认", speech.getStringSetting("CursorMovementMode", "默认"));
		// speak reports -1 when nothing is bound.
		assertEquals(-1, speech.speak("你好"));
		assertFalse(speech.isSerialNumberPromptEnabled());
	}
}
