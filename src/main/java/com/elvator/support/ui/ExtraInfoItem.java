/*
 * A list item spoken as title, then description, then extra text when logging allows it.
 * Subclasses override isHighlighted and interceptClick, which default to false.
 */
package com.elvator.support.ui;

import app.util.DebugLog;
import app.util.SpeechUtils;

import com.elvator.common.SettingItem;

/**
 * 额外信息项类 - 带附加文本的列表项
 * 
 * <p>朗读时可追加extraText内容，并可通过{@link #interceptClick(ExtraInfoItem)}拦截点击。</p>
 */
public class ExtraInfoItem extends SettingItem {
	/**
	 * 额外的文本内容
	 */
	public String extraText;
	
	/**
	 * 是否需要高亮显示
	 * 
	 * @return 是否需要高亮显示，默认false
	 */
	public boolean isHighlighted() {
		return false;
	}
	
	/**
	 * 拦截点击事件
	 * 
	 * @param item 被点击的项
	 * @return 返回true表示已处理，返回false表示交由默认处理
	 */
	public boolean interceptClick(ExtraInfoItem item) {
		return false;
	}
	
	/**
	 * 获取待朗读的内容
	 */
	@Override
	protected String getSpeakString() {
		String item = getItem();
		StringBuilder stringBuilder = new StringBuilder();
		if(isHighlighted()) {			
			// A highlighted item gets a fixed tag prefix before its text.
			stringBuilder.append("[n1][h1]");
		}
		stringBuilder.append(item);
		if (getDescription() != null) {
			stringBuilder.append(",").append(getDescription());
		}
		// Extra text is added only when ttsLogEnabled is set and the text is non-empty; for
		// example "A", "B", "C" gives "A,B,C".
		if (SpeechUtils.ttsLogEnabled && !SpeechUtils.isNullOrEmpty(extraText)) {
			stringBuilder.append(",").append(extraText);	
		}
		String speakString = stringBuilder.toString();
		// 输出调试日志
		DebugLog.debug(speakString);
		return speakString;
	}
}
