/*
 * Speaking style choices whose codes do not follow declaration order: AUTO is 1 and ALPHA is 0, so
 * lookups go through fromCode, which returns null for any other code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceStyle implements VoiceOption {
    AUTO(1, "平铺直叙"),
    ALPHA(0, "一字一顿");

    private final int code;
    private final String label;

    VoiceStyle(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceStyle fromCode(int code) {
        for (VoiceStyle style : values()) {
            if (style.getCode() == code) {
                return style;
            }
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTag() {
        // AUTO yields "[f1]平铺直叙".
        return String.format("[f%d]%s", getCode(), getLabel());
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
