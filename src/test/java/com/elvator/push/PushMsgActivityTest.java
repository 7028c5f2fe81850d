package com.elvator.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elvator.common.ContentDetailView;
import com.elvator.filemanager.AppHost;
import com.elvator.support.tts.InVoiceSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Drives PushMsgActivity by keys through AppHost, against the "dmpush" JSON store in the temporary
 * storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMsgActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private AppHost host;
    private File store;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.newFolder("sdcard"), true);
        // The first two tests write this file before starting the screen. The last test leaves it
        // absent.
        store = new File(host.storage, "dmpush");
    }

    private void writeStore(String json) throws Exception {
        Files.write(store.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private String readStore() throws Exception {
        return new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void categoryThenMessagesThenViewAndConfirmedDelete() throws Exception {
        // An unknown type is filed under OTH, like a message without one.
        writeStore("[{\"content\":\"第二条\",\"cdate\":2000,\"ma\":\"URGENT\"},"
                + "{\"content\":\"第一条\",\"cdate\":1000,\"mt\":\"OTH\"},"
                + "{\"content\":\"旧的\",\"cdate\":500,\"mt\":\"XYZ\",\"readed\":true}]");
        // All three messages fall under OTH: one has no type, one is OTH and one has the unknown
        // XYZ. The XYZ one is already readed, so 2 of the 3 are unread.
        assertTrue(host.start(new Intent(context, PushMsgActivity.class)).contains("其它消息  2条未读"));
        host.run("down");
        String messages = host.run("center");
        // The rows run oldest first by cdate. cdate values of 500, 1000 and 2000 ms show as
        // seconds 00, 01 and 02, and "ma":"URGENT" adds (重要).
        assertTrue(messages, messages.contains("旧的  01月01日00点00分00秒\n  第一条  (未读)01月01日00点00分01秒\n"
                + "  第二条  (未读)(重要)01月01日00点00分02秒"));

        // Nothing is selected when the list opens, so two downs reach the second row, 第一条.
        host.run("down");
        host.run("down");
        host.run("center");                        // 第一条: marked read, then its actions
        // Opening the message writes readed true to the store before its actions are shown.
        assertTrue(readStore().matches(".*\"content\":\"第一条\"[^}]*\"readed\":true.*"));
        host.run("down");
        host.run("center");                        // view
        ContentDetailView reader = (ContentDetailView) host.top();
        assertEquals("第一条", reader.getIntent().getStringExtra("ContentDetail"));
        // Back from the reader returns to the message's actions. Two more downs then reach delete.
        host.run("back");

        host.run("down");
        host.run("down");
        assertTrue(host.run("center").contains("您确认删除此消息吗？"));
        // Swipe-right confirms the deletion. The next test uses swipe-left to cancel.
        String after = host.run("swipe-right");    // confirmed: back in the category's list
        assertTrue(after, after.contains("旧的") && !after.contains("第一条") && after.contains("第二条"));
        assertFalse(readStore().contains("第一条"));
    }

    @Test
    public void deletingTheLastCategoryClosesTheScreen() throws Exception {
        // A single message with no type makes OTH the only category.
        writeStore("[{\"content\":\"唯一\",\"cdate\":1000}]");
        host.start(new Intent(context, PushMsgActivity.class));
        host.run("down");
        host.run("center");
        host.run("down");
        host.run("center");
        host.run("up");                            // wraps to the last action: delete all
        host.run("center");
        assertTrue(host.run("swipe-left").contains("消息操作"));   // cancelled: nothing deleted
        assertTrue(readStore().contains("唯一"));
        host.run("up");
        host.run("center");
        // This time center confirms. Emptying the only category writes [] and finishes the push
        // screen.
        host.run("center");
        assertEquals("[]", readStore());
        assertFalse(host.top() instanceof PushMsgActivity);
    }

    @Test
    public void withoutTheStoreItSaysSoAndCloses() {
        // A list screen of the app has bound the screen reader, so the push screen's speech reaches it.
        host.start(new Intent(context, InVoiceSettingActivity.class));
        // With no store, the screen speaks its notice and finishes, so the screen below it stays
        // on top and PushDb keeps no content.
        host.start(new Intent(context, PushMsgActivity.class));
        assertTrue(host.spoken().contains("没有点明消息!"));
        assertTrue(host.top() instanceof InVoiceSettingActivity);
        assertNull(PushDb.getContent());
    }
}
