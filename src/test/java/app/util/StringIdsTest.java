package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvator.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringIdsTest {

    @Test
    public void pinnedStringResolvesUnderTheTablesId() {
        Context context = RuntimeEnvironment.getApplication();
        // The table's id must equal the generated resource id, or lookups through it would resolve
        // a different string.
        assertEquals(StringIds.app_name, R.string.app_name);
        assertEquals("文件管理", context.getString(StringIds.app_name));
    }
}
