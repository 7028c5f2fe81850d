/*
 * Voice effect choices, each pairing a stored numeric code with a display label; fromCode turns a
 * saved code back into a constant and returns null for codes not listed, e.g. 8.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

public enum VoiceEffect implements VoiceOption {
    AUTO(0, "关闭"),
    WANDER(1, "忽远忽近"),
    ECHO(2, "回声"),
    ROBOT(3, "机器人"),
    CHROUS(4, "合唱"),
    UNDERWATER(5, "水下"),
    REVERB(6, "混响"),
    ECCENTRIC(7, "阴阳怪气");

    private final int code;
    private final String label;

    VoiceEffect(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceEffect fromCode(int code) {
        for (VoiceEffect effect : values()) {
            if (effect.getCode() == code) {
                return effect;
            }
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTag() {
        // ECHO yields "[e2]回声": the code inside an e-prefixed bracket, followed by the label.
        return String.format("[e%d]%s", getCode(), getLabel());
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
