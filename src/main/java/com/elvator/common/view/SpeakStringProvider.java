/*
 * Supplies the text spoken for a list item: a custom ItemConfig, when set, takes precedence over
 * the subclass default. It also carries a flag saying whether the item's position number is
 * spoken.
 */
package com.elvator.common.view;

import android.content.Context;

import com.elvator.common.config.ItemConfig;

public abstract class SpeakStringProvider {
	// 用户自定义的语音报读内容。如果该属性值不为空，则优先此自定义内容复读，找不到则用getDfCommonSpeakString()方法的返回值。
	private ItemConfig custSpeaker = null;
	// 是否不报其在列表中的序号
	private boolean notToReportSerialNum = false;
	
	abstract protected String getDfCommonSpeakString(Context context); //  默认的常规语音报读内容
	
	/**
	 * Final, so subclasses cannot change the custom-first precedence; with no ItemConfig the
	 * subclass default is used.
	 */
	public final String getCommonSpeakString(Context context) {
		if (custSpeaker != null) {
			return custSpeaker.getSpeakString();
		} else {
			return getDfCommonSpeakString(context);
		}
	}
	
	public SpeakStringProvider() {
		this(null);
	}
	
	public SpeakStringProvider(ItemConfig config) {
		setCustSpeaker(config);
	}

	public ItemConfig getCustSpeaker() {
		return custSpeaker;
	}

	public boolean notToReportSerialNum() {
		return notToReportSerialNum;
	}
	
	public void setCustSpeaker(ItemConfig custSpeaker) {
		this.custSpeaker = custSpeaker;
	}

	public void setNotToReportSerialNum(boolean notToReportSerialNum) {
		this.notToReportSerialNum = notToReportSerialNum;
	}

}
