/*
 * Wraps the shared SpeechManager instance for speaking text. A static switch, refreshed by
 * isIgTtsPresent from a marker file, gates speakIfEnabled, while speak ignores it. isNullOrEmpty
 * is a separate emptiness check for strings, lists and maps.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.elvator.common.SpeechManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SpeechUtils {
    private static boolean speechEnabled = true;
    public static boolean ttsLogEnabled = false;

    public static void speak(String text) {
        SpeechManager.getInstance().speakToEnd(text);
    }

    // Speech via speakIfEnabled is turned off while the ".igTTS" marker file exists on external storage.
    public static boolean isIgTtsPresent()
    {
        // The switch is assigned only here, so speakIfEnabled keeps its starting value of true
        // until this method runs.
        speechEnabled = !new File(Environment.getExternalStorageDirectory(), ".igTTS").exists();
        return !speechEnabled;
    }

    public static boolean isNullOrEmpty(Object value) {
        if (value == null)
            return true;
        else if (value instanceof String)
            return ((String) value).length() == 0;
        else if (value instanceof List)
            return ((List<?>) value).isEmpty();
        else if (value instanceof Map)
            return ((Map<?, ?>) value).isEmpty();
        // Any other type counts as not empty, including an empty array or set.
        return false;
    }

    public static void speakIfEnabled(String text) {
        if (speechEnabled) {
            SpeechManager.getInstance().speak(text);
        }
    }
}
