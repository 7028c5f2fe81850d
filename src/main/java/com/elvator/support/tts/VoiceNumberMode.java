/*
 * Number reading modes with codes 0 to 2, persisted under the number key and mapped back by
 * fromCode, which yields null for any other code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceNumberMode implements VoiceOption {
    AUTO(0, "自动判断"),
    ALPHA(1, "按号码方式读数字"),
    WORD(2, "按数值方式读数字");

    private final int code;
    private final String label;

    VoiceNumberMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceNumberMode fromCode(int code) {
        for (VoiceNumberMode mode : values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTag() {
        // ALPHA yields "[n1]按号码方式读数字,123"; the fixed ,123 follows the label for every mode.
        return String.format("[n%d]%s,123", getCode(), getLabel());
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
