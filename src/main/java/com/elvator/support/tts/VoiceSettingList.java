/*
 * A settings page for standalone speech output that keeps eight voice parameters in the default
 * SharedPreferences and shows each as an item with its current value. Enumerated parameters open a
 * VoiceOptionList page whose callback stores the chosen code; numeric ones start SelectorWidget
 * for a result that onActivityResult stores. Every successful change commits the preference, calls
 * VoiceTagUtil.buildVoiceTag with the same prefs, rewrites the item's description and refreshes
 * the list. The cached fields are seeded from prefs in the constructor, falling back to defaults
 * when a stored code matches no constant.
 */
package com.elvator.support.tts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.SpeechUtils;
import app.util.StringIds;

import com.elvator.common.CommonListItem;
import com.elvator.common.SelectorWidget;
import com.elvator.common.SettingItem;
import com.elvator.common.SpeechManager;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPageHandler;

import java.util.List;

public class VoiceSettingList extends ListPageHandler {
    /**
     * Default preferences of the activity; each key written here (role, speed, volume, pitch,
     * number, word, style, effect) is read with the same default that VoiceTagUtil uses.
     */
    private final SharedPreferences prefs;
    /**
     * Values loaded at construction; the result handlers declare locals with the same names, so
     * later changes go to prefs and item text rather than these fields.
     */
    private int speed;
    private int volume;
    private int pitch;
    /**
     * Current choices; the constructor leaves each non-null and the option callbacks reassign them
     * from the selected code.
     */
    private VoiceRole role;
    private VoiceNumberMode number;
    private VoiceWordMode word;
    private VoiceStyle style;
    private VoiceEffect effect;

    /**
     * Items are built once, so loadItems adds these same instances each time and their
     * descriptions carry the values shown.
     */
    private final SettingItem roleItem;
    private final SettingItem numberItem;
    private final SettingItem wordItem;
    private final SettingItem styleItem;
    private final SettingItem effectItem;
    private final SettingItem speedItem;
    private final SettingItem volumeItem;
    private final SettingItem pitchItem;

    public VoiceSettingList(CommonListActivity activity) {
        super(activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        speed = prefs.getInt("speed", 4);
        volume = prefs.getInt("volume", 8);
        pitch = prefs.getInt("pitch", 5);
        // A stored code that matches no role, e.g. 99, makes fromCode return null, so YUFENG (code
        // 4) is used; each enum below follows the same fallback.
        role = VoiceRole.fromCode(prefs.getInt("role", VoiceRole.YUFENG.getCode()));
        if (role == null) {
            role = VoiceRole.YUFENG;
        }
        number = VoiceNumberMode.fromCode(prefs.getInt("number", VoiceNumberMode.AUTO.getCode()));
        if (number == null) {
            number = VoiceNumberMode.AUTO;
        }
        word = VoiceWordMode.fromCode(prefs.getInt("word", VoiceWordMode.AUTO.getCode()));
        if (word == null) {
            word = VoiceWordMode.AUTO;
        }
        style = VoiceStyle.fromCode(prefs.getInt("style", VoiceStyle.AUTO.getCode()));
        if (style == null) {
            style = VoiceStyle.AUTO;
        }
        effect = VoiceEffect.fromCode(prefs.getInt("effect", VoiceEffect.AUTO.getCode()));
        if (effect == null) {
            effect = VoiceEffect.AUTO;
        }

        // The listener fields are instance initializers, which run after super(activity) and
        // before this body, so they are already set when passed here.
        roleItem = new ActionItem(activity.getString(StringIds.list_item_voice_role), role.getLabel(), roleListener);
        numberItem = new ActionItem(activity.getString(StringIds.list_item_voice_numberic), number.getLabel(), numberListener);
        wordItem = new ActionItem(activity.getString(StringIds.list_item_voice_word), word.getLabel(), wordListener);
        styleItem = new ActionItem(activity.getString(StringIds.list_item_voice_style), style.getLabel(), styleListener);
        effectItem = new ActionItem(activity.getString(StringIds.list_item_voice_effect), effect.getLabel(), effectListener);
        speedItem = new ActionItem(activity.getString(StringIds.list_item_voice_speed), String.valueOf(speed), speedListener);
        volumeItem = new ActionItem(activity.getString(StringIds.list_item_voice_volume), String.valueOf(volume), volumeListener);
        pitchItem = new ActionItem(activity.getString(StringIds.list_item_voice_pitch), String.valueOf(pitch), pitchListener);
    }

    /**
     * Opens SelectorWidget for speed over 0 to 10, starting at the stored value; the answer
     * arrives in onActivityResult.
     */
    ActionItem.OnActionListener speedListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(ActionItem action) {
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 0);
            intent.putExtra("SpecialForVoiceSpeed", true);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("speed", 4));
            intent.putExtra("CounterPrompt1", ",请设置发音速度 ");
            intent.putExtra("NextValueWithLimit", true);

            // Request code 5 must match the speed case in onActivityResult.
            activity.startActivityForResult(intent, 5);
        }
    };

    /**
     * A volume selector over 1 to 10, unlike speed, which starts at 0; the result returns under
     * request code 4.
     */
    ActionItem.OnActionListener volumeListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(ActionItem action) {
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("volume", 8));
            intent.putExtra("CounterPrompt1", ",请设置发音音量 ");
            intent.putExtra("SpecialForVoiceVolume", true);
            intent.putExtra("NextValueWithLimit", true);

            activity.startActivityForResult(intent, 4);
        }
    };

    /**
     * A pitch selector over 1 to 10, starting at the stored pitch (default 5); the result returns
     * under request code 6.
     */
    ActionItem.OnActionListener pitchListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(ActionItem action) {
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("pitch", 5));
            intent.putExtra("CounterPrompt1", ",请设置发音音调 ");
            intent.putExtra("SpecialForVoicePitch", true);
            intent.putExtra("NextValueWithLimit", true);

            activity.startActivityForResult(intent, 6);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 5, 4 and 6 belong to speed, volume and pitch; any other code returns at
        // once without speaking.
        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // SelectResult1 falls back to the stored speed, so a result that lacks it
                    // rewrites the same value.
                    int speed = data.getIntExtra("SelectResult1", prefs.getInt("speed", 4));
                    prefs.edit().putInt("speed", speed).commit();
                    VoiceTagUtil.buildVoiceTag(prefs);
                    SpeechManager.getInstance().speak("语速设置成功");
                    // The description is read back from prefs after the commit, so the item shows
                    // what was stored.
                    speedItem.description = String.valueOf(prefs.getInt("speed", 4));
                    refresh();
                    // Returning here skips the cancellation message below.
                    return;
                }
                // A result other than RESULT_OK breaks out of the switch and reaches the
                // cancellation message at the end.
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // The same flow as speed, with volume's default of 8 as the fallback.
                    int volume = data.getIntExtra("SelectResult1", prefs.getInt("volume", 8));
                    prefs.edit().putInt("volume", volume).commit();
                    VoiceTagUtil.buildVoiceTag(prefs);
                    SpeechManager.getInstance().speak("音量设置成功");
                    volumeItem.description = String.valueOf(prefs.getInt("volume", 8));
                    refresh();
                    return;
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    // The same flow for pitch, with a fallback of 5.
                    int pitch = data.getIntExtra("SelectResult1", prefs.getInt("pitch", 5));
                    prefs.edit().putInt("pitch", pitch).commit();
                    VoiceTagUtil.buildVoiceTag(prefs);
                    SpeechManager.getInstance().speak("音调设置成功");
                    pitchItem.description = String.valueOf(prefs.getInt("pitch", 5));
                    refresh();
                    return;
                }
                break;
            default:
                return;
        }

        // Reached only through a break, that is, a known request code without RESULT_OK; this
        // message uses speakToEnd rather than speak.
        SpeechManager.getInstance().speakToEnd("取消设置");
    }

    /**
     * Before listing roles, marks every constant available or not from one version check, so their
     * tags reflect the installed app; the flag stays on the shared enum constants after this page
     * closes.
     */
    ActionItem.OnActionListener roleListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(final ActionItem action) {
            final VoiceRole[] roles = VoiceRole.values();
            boolean availability = VoiceRole.isPhoneAppUpToDate(activity);
            for (VoiceRole voiceRole : roles) {
                voiceRole.setAvailable(availability);
            }

            // Roles are passed in declaration order, so standard and HD variants appear
            // interleaved as in VoiceRole.
            activity.pushPage(new VoiceOptionList(activity, roles, activity.getString(StringIds.list_item_voice_role_prompt), new Callback() {
                @Override
                public void onResult(Object value) {
                    // Only VoiceOption values are handled; anything else is ignored without saving
                    // or refreshing.
                    if (value instanceof VoiceOption) {
                        int code = ((VoiceOption) value).getCode();
                        role = VoiceRole.fromCode(code);
                        if (role != null) {
                            // An HD role on an outdated app is rejected: the notice is spoken and
                            // nothing is stored, and VoiceOptionList still closes the page
                            // afterwards.
                            if (VoiceRole.isHd(role.getCode()) && !role.isAvailable()) {
                                SpeechUtils.speakIfEnabled("请安装最新版点明安卓后再试!");
                                return;
                            }

                            // The code is stored, not the ordinal, because codes such as 131 are
                            // not positions in values().
                            prefs.edit().putInt("role", role.getCode()).commit();
                            VoiceTagUtil.buildVoiceTag(prefs);
                            // action is the tapped roleItem, so updating its description changes
                            // the value shown on this page.
                            action.description = role.getLabel();
                            refresh();
                        }
                    }
                }
            }));
        }
    };

    /**
     * The number, word, style and effect listeners follow one pattern: push a VoiceOptionList of
     * all constants, then on a result map its code back with fromCode, commit it under its key,
     * rebuild the tag and update the tapped item.
     */
    ActionItem.OnActionListener numberListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(final ActionItem action) {
            final VoiceNumberMode[] modes = VoiceNumberMode.values();
            activity.pushPage(new VoiceOptionList(activity, modes, activity.getString(StringIds.list_item_voice_numberic_prompt), new Callback() {
                @Override
                public void onResult(Object value) {
                    if (value instanceof VoiceOption) {
                        int code = ((VoiceOption) value).getCode();
                        number = VoiceNumberMode.fromCode(code);
                        if (number != null) {
                            // Stored under number, the key that the constructor and VoiceTagUtil
                            // both read.
                            prefs.edit().putInt("number", number.getCode()).commit();
                            VoiceTagUtil.buildVoiceTag(prefs);
                            action.description = number.getLabel();
                            refresh();
                        }
                    }
                }
            }));
        }
    };

    ActionItem.OnActionListener wordListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(final ActionItem action) {
            final VoiceWordMode[] modes = VoiceWordMode.values();
            activity.pushPage(new VoiceOptionList(activity, modes, activity.getString(StringIds.list_item_voice_word_prompt), new Callback() {
                @Override
                public void onResult(Object value) {
                    if (value instanceof VoiceOption) {
                        int code = ((VoiceOption) value).getCode();
                        word = VoiceWordMode.fromCode(code);
                        if (word != null) {
                            // Stored under word; VoiceTagUtil formats this key with an h prefix,
                            // matching VoiceWordMode tags.
                            prefs.edit().putInt("word", word.getCode()).commit();
                            VoiceTagUtil.buildVoiceTag(prefs);
                            action.description = word.getLabel();
                            refresh();
                        }
                    }
                }
            }));
        }
    };

    ActionItem.OnActionListener styleListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(final ActionItem action) {
            final VoiceStyle[] styles = VoiceStyle.values();
            activity.pushPage(new VoiceOptionList(activity, styles, activity.getString(StringIds.list_item_voice_style_prompt), new Callback() {
                @Override
                public void onResult(Object value) {
                    if (value instanceof VoiceOption) {
                        int code = ((VoiceOption) value).getCode();
                        // Style codes are 1 for AUTO and 0 for ALPHA, so only fromCode, not
                        // ordinal order, maps them correctly.
                        style = VoiceStyle.fromCode(code);
                        if (style != null) {
                            prefs.edit().putInt("style", style.getCode()).commit();
                            VoiceTagUtil.buildVoiceTag(prefs);
                            action.description = style.getLabel();
                            refresh();
                        }
                    }
                }
            }));
        }
    };

    ActionItem.OnActionListener effectListener = new ActionItem.OnActionListener() {
        @Override
        public void onAction(final ActionItem action) {
            final VoiceEffect[] effects = VoiceEffect.values();
            activity.pushPage(new VoiceOptionList(activity, effects, activity.getString(StringIds.list_item_voice_effect_prompt), new Callback() {
                @Override
                public void onResult(Object value) {
                    if (value instanceof VoiceOption) {
                        int code = ((VoiceOption) value).getCode();
                        effect = VoiceEffect.fromCode(code);
                        if (effect != null) {
                            // Stored under effect, which reads back as 0 (AUTO) when unset.
                            prefs.edit().putInt("effect", effect.getCode()).commit();
                            VoiceTagUtil.buildVoiceTag(prefs);
                            action.description = effect.getLabel();
                            refresh();
                        }
                    }
                }
            }));
        }
    };

    /**
     * Display order differs from field order: role first, then the three numeric settings, then
     * the four modes.
     */
    @Override
    public void loadItems(List<CommonListItem> items) {
        items.add(roleItem);
        items.add(speedItem);
        items.add(volumeItem);
        items.add(pitchItem);
        items.add(numberItem);
        items.add(wordItem);
        items.add(styleItem);
        items.add(effectItem);
    }

    @Override
    public String getTitle() {
        // A fixed title, unlike VoiceOptionList, which takes its title from a prompt string
        // resource.
        return "独立语音设置";
    }

}
