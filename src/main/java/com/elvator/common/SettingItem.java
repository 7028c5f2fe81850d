/*
 * Represents one row of a settings list. The constructors split a raw "name：intro" string and an
 * optional state text into fields, and applyValue marks the row as selectable or as a switch based
 * on that state. The overridden getters feed the base list item and are kept out of JSON
 * serialization, while speech comes from a SpeakProvider or is built from the name, the state and
 * the secondary text.
 */
package com.elvator.common;

import android.text.TextUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.regex.Pattern;

/**
 * 设置列表项
 *
 */
public class SettingItem extends CommonListItem {
	public interface ItemListener {
		void onChanged(SettingItem item);
	}

	public interface SpeakProvider {
		String speakText();
	}

	public String detailedIntro;
	/**
	 * 设置项名称
	 */
	public String itemName;

	/**
	 * 第二描述字串
	 */
	public String secondaryText;

	/**
	 * 当前项的描述字串，如“开启”“关闭”“已选中”“未选中”
	 */
	public String description = "";

	public int index; // 列表中的索引

	public SpeakProvider speaker = null;
	public ItemListener listener;

	public SettingItem() {
		actionDirectly = false;
		listener = null;
	}

	public SettingItem(int index, String item) {
		this();
		this.index = index;
		parseItem(item);
	}

	public SettingItem(int index, String item, String desc) {
		this();
		this.index = index;
		parseItem(item);
		applyValue(desc);
	}

	private void applyValue(String desc) {
		if (desc == null) {
			return;
		}
		description = desc;
		if (itemName == null) {
			return;
		}

		final String pattern = "^读书朗读音效|朗读音效|焦点定位|序号播报方式|朗读提示详细度|震动反馈|音效模式|通知消息播报模式|微信新消息播报模式$"; // 这些项的描述为“已选中”与“未选中”
		// 其余项按“开启”“关闭”开关处理
		if (Pattern.matches(pattern, itemName)) {
			setSelectable(Pattern.matches("^(已|未)选中$", description));
		} else {
			setSwitchOnOff(Pattern.matches("^开启|关闭$", description));
		}
	}

	private void parseItem(String item) {
		if (item == null) {
			return;
		}
		// Only exactly two parts fill name and intro, so "蓝牙：说明" gives name 蓝牙; text with no
		// full-width colon, or with more than one, keeps the whole string as the name.
		String[] itemParts = item.split("：");
		if (itemParts.length == 2) {
			itemName = itemParts[0];
			detailedIntro = itemParts[1];
		} else {
			itemName = item;
		}
	}

    /**
     * 不序列化保存
     */
    @JSONField(serialize = false) @Override
    protected String getDescription() {
        return description;
    }

	@JSONField(serialize = false)
	@Override
	protected String getDescription2() {
		return secondaryText;
	}

    @JSONField(serialize = false)
    @Override
    public String getDetailedIntro() {
        return detailedIntro;
    }

	@JSONField(serialize = false) @Override
	protected String getItem() {
		return itemName;
	}

    @JSONField(serialize = false) @Override
    protected String getSpeakString() {
		if (speaker != null) { // 需定制
			return speaker.speakText();
		}
        // With no custom speaker, name 音效模式 and description 已选中 with no secondary text give
        // "[n0]音效模式,[n2]已选中"; empty parts and their separators are skipped.
        StringBuilder speech = new StringBuilder();
        speech.append("[n0]");
        speech.append(itemName);
        if (!TextUtils.isEmpty(description)) {
            speech.append(",[n2]");
            speech.append(description);
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            speech.append(",[n2]");
            speech.append(secondaryText);
        }
        return speech.toString();
    }

    @Override
    public boolean isSelected() {
    	if (super.isSelected()) {
    		return true;
		}
		if (description != null) {
			// Whole-string match, so only a description of exactly 开启 or 已选中 counts as selected.
			return Pattern.matches("^开启|已选中$", description);
		}
        return false;
    }
}
