/*
 * Holds the cursor-movement mode and the gesture numbers that mean back, cursor backward and
 * cursor forward. These are read as JSON from the speech service's CursorMovementMode setting
 * through SpeechManager, whose reloadSettings calls updateCursorMode. Until a list has been read,
 * each gesture check falls back to one fixed gesture number. The single lazily created instance
 * also holds an effectEnabled flag that gates showToast.
 */
package com.elvator.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CursorModeConfig {
    private static CursorModeConfig instance;

    private int cursorMode;
    /**
     * Starts false, so showToast stays silent until setEffectEnabled(true) is called.
     */
    private boolean effectEnabled = false;
    private List<Integer> backGestures;
    private List<Integer> cursorBackwardGestures;
    private List<Integer> cursorForwardGestures;

    private CursorModeConfig() {
        cursorMode = 0;
    }

    /**
     * Static so callers need no instance; when none exists, isEffectEnabled returns false and
     * nothing is shown.
     */
    public static void showToast(Context context, String msg) {
        if (isEffectEnabled()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on first call; isCreated lets callers check for the instance without creating it.
     */
    public static CursorModeConfig getInstance() {
        if (instance == null) {
            instance = new CursorModeConfig();
        }
        return instance;
    }

    public static boolean isCreated() {
        return instance != null;
    }

    public static boolean isEffectEnabled() {
        if (instance != null) {
            return instance.effectEnabled;
        }
        return false;
    }

    public int getCursorMode() {
        return cursorMode;
    }

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    /**
     * Until updateCursorMode loads a list, only gesture 3 counts as back; once a list is loaded,
     * membership in it decides.
     */
    public boolean isBackGesture(int gesture) {
        if (backGestures == null) {
            return gesture == 3;
        }
        return backGestures.contains(gesture);
    }

    /**
     * An empty or missing setting leaves every field unchanged. For example, with stored mode 0, a
     * value whose currentCursorMovementMode is 1 sets the mode to 1 and reloads all three lists. A
     * missing mode key reads as 0 through getIntValue.
     */
    public void updateCursorMode() {
        String value = SpeechManager.getInstance().getStringSetting("CursorMovementMode", null);
        if (!TextUtils.isEmpty(value)) {
            JSONObject result = JSON.parseObject(value);
            int newMode = result.getIntValue("currentCursorMovementMode");
            // The gesture lists are re-read only when the mode number changes or none have been
            // read yet, so edits to the lists under the same mode are not picked up.
            if (newMode != cursorMode || backGestures == null) {
                cursorMode = newMode;
                backGestures = JSON.parseArray(result.getString("backGestures"), Integer.class);
                cursorForwardGestures = JSON.parseArray(result.getString("cursorForwardGestures"), Integer.class);
                cursorBackwardGestures = JSON.parseArray(result.getString("cursorBackwardGestures"), Integer.class);
            }
        }
    }

    /**
     * Fallback before any list is loaded: only gesture 1 moves the cursor backward.
     */
    public boolean isCursorBackwardGesture(int gesture) {
        if (cursorBackwardGestures == null) {
            return gesture == 1;
        }
        return cursorBackwardGestures.contains(gesture);
    }

    /**
     * Fallback before any list is loaded: only gesture 2 moves the cursor forward.
     */
    public boolean isCursorForwardGesture(int gesture) {
        if (cursorForwardGestures == null) {
            return gesture == 2;
        }
        return cursorForwardGestures.contains(gesture);
    }
}
