package app.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.elvator.common.SpeechManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SpeechUtils {
    private static Boolean loggingEnabled = true;
    public static Boolean ttsLogEnabled = false;

    /**
     * This uses speakToEnd, unlike speakIfEnabled, and it ignores the marker-file flag.
     */
    public static void speak(String text) {
        SpeechManager.getInstance().speakToEnd(text);
    }

    // Speech via speakIfEnabled is turned off while the ".igTTS" marker file exists on external storage.
    public static boolean isIgTtsPresent()
    {
        // This call also sets the flag that speakIfEnabled reads, so a created or removed marker
        // file only takes effect after this method runs again. Until then the flag keeps its
        // initial value of true.
        loggingEnabled = !new File(Environment.getExternalStorageDirectory(), ".igTTS").exists();
        return !loggingEnabled;
    }

    /**
     * Returns true for null, an empty String, an empty List or an empty Map. Any other object,
     * such as an empty array or Set, counts as not empty.
     */
    public static boolean isEmpty2(Object str) {
        if (str == null)
            return true;
        else if (str instanceof String)
            return ((String) str).length() == 0;
        else if (str instanceof List)
            return ((List<?>) str).isEmpty();
        else if (str instanceof Map)
            return ((Map<?, ?>) str).isEmpty();
        return false;
    }

    /**
     * The flag is only refreshed by isIgTtsPresent, so callers wanting the current file state must
     * call that first.
     */
    public static void speakIfEnabled(String string) {
        if (loggingEnabled) {
            SpeechManager.getInstance().speak(string);
        }
    }
}
