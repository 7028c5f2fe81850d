/*
 * Voice roles, each with a numeric code and a label, plus one mutable availability flag per
 * constant; because enum constants are single shared instances, the flag is visible process-wide,
 * and in getTag it matters only for high-definition roles.
 */
package com.elvator.support.tts;

import android.content.Context;

import com.elvator.common.AppUtils;

public enum VoiceRole implements VoiceOption {
    XIAOYAN(3, "晓燕（女声）"),
    XIAOYAN_HD(131, "晓燕（高清女声）"),
    YUFENG(4, "宇峰（男声）"),
    YUFENG_HD(132, "宇峰（高清男声）"),
    JIUXU(51, "许久（男声）"),
    JIUXU_HD(179, "许久（高清男声）"),
    DUOXU(52, "许多（男声）"),
    DUOXU_HD(180, "许多（高清男声）"),
    XIAOPING(53, "晓萍（女声）"),
    XIAOPING_HD(181, "晓萍（高清女声）"),
    DONALDDUCK(54, "唐老鸭"),
    DONALDDUCK_HD(182, "唐老鸭（高清）"),
    BABYXU(55, "许宝宝（童声）"),
    BABYXU_HD(183, "许宝宝（高清童声）"),
    XIAOMEI(15, "晓美（女声）"),
    XIAOMEI_HD(143, "晓美（高清女声）"),
    DALONG(56, "大龙（男声）"),
    DALONG_HD(184, "大龙（高清男声）");

    private final int code;
    private final String label;
    private boolean available = true;

    VoiceRole(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static VoiceRole fromCode(int code) {
        for (VoiceRole role : values()) {
            if (role.getCode() == code) {
                return role;
            }
        }

        return null;
    }

    public static boolean isPhoneAppUpToDate(Context context) {
        // True only when the installed package's version code is above the fixed threshold; the
        // settings page uses the result to mark every role available or not.
        return AppUtils.getAppVersionCode(context, "com.elvator.phoneapp") > 4238;
    }

    public static boolean isHd(int code) {
        // HD codes carry bit 0x80 (128) on top of the base code: 131 & 0x80 = 128, so XIAOYAN_HD
        // is HD, while 3 & 0x80 = 0 for XIAOYAN.
        return (code & 0x80) > 0;
    }

    @Override
    public String getTag() {
        int role = getCode();
        // An unavailable HD role speaks its label plus a fixed notice instead of the bracketed
        // code; XIAOYAN, for example, speaks "[m3]晓燕（女声）".
        if (isHd(role) && !available) {
            return getLabel() + ",请安装最新版点明安卓后再试!";
        } else {
            return "[m" + role + "]" + getLabel();
        }
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public boolean isAvailable() {
        return available;
    }
}
