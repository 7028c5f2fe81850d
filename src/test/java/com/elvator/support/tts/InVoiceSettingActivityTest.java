package com.elvator.support.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.common.SelectorWidget;
import com.elvator.filemanager.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InVoiceSettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The defaults given to getInt (speed 4, role 4, style 1) are what the assertions read when
     * nothing was saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.newFolder("sdcard"), true);
        host.start(new Intent(context, InVoiceSettingActivity.class));
    }

    @Test
    public void speedIsPickedInTheSelectorAndSaved() {
        host.run("down");
        host.run("down");
        host.run("center");                                   // 语速
        SelectorWidget selector = (SelectorWidget) host.top();
        // The speed row opens the shared SelectorWidget, marked with the SpecialForVoiceSpeed
        // extra.
        assertTrue(selector.getIntent().getBooleanExtra("SpecialForVoiceSpeed", false));
        host.run("down");
        host.run("down");
        String page = host.run("center");
        assertTrue(host.spoken().contains("语速设置成功"));
        // Two downs in the selector pick 6. It is saved as the int "speed" and shown on the page.
        assertEquals(6, prefs.getInt("speed", 4));
        assertTrue(page, page.contains("> 语速  6"));
    }

    @Test
    public void hdRoleNeedsTheNewerScreenReaderElseStyleIsSaved() {
        host.run("down");
        host.run("center");                                   // 发音人
        host.run("down");
        host.run("down");
        host.run("center");                                   // 晓燕（高清女声）: the reader is too old
        assertTrue(host.spoken().contains("请安装最新版点明安卓后再试!"));
        // The role keeps its default, so a refused choice saves nothing.
        assertEquals(4, prefs.getInt("role", 4));

        host.run("up");
        host.run("up");                                       // back on the page: 朗读风格
        assertTrue(host.run("center").contains("请选择朗读风格"));
        host.run("down");
        host.run("down");
        // The style is saved by its code, not its index, and the page shows its label.
        assertTrue(host.run("center").contains("> 朗读风格  " + VoiceStyle.values()[1].getLabel()));
        assertEquals(VoiceStyle.values()[1].getCode(), prefs.getInt("style", 1));
    }
}
