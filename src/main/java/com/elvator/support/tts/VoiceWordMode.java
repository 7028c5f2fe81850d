/*
 * Word reading modes with codes 0 to 2, stored under the word key and resolved back by fromCode,
 * which returns null for an unknown code.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceWordMode implements VoiceOption {
    AUTO(0, "自动判断"),
    ALPHA(1, "字母发音方式"),
    WORD(2, "单词发音方式");

    private final int code;
    private final String label;

    VoiceWordMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceWordMode fromCode(int code) {
        for (VoiceWordMode mode : values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTag() {
        // WORD yields "[h2]单词发音方式,hello"; the fixed ,hello follows the label for every mode.
        return String.format("[h%d]%s,hello", getCode(), getLabel());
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
