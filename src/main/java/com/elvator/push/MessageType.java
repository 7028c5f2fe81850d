package com.elvator.push;

/**
 * Category of a push message (JSON property "mt"); each one is a row of the category screen.
 * Messages without a type are filed under OTH.
 */
public enum MessageType {
	OTH("其它消息");

	private final String name;

	MessageType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
