/*
 * Models one push message (text, creation date, alert level, category type, read flag and id).
 * PushDb writes and reads it as JSON through its getters and setters. The list screens show it
 * through the CommonListItem overrides, which supply the displayed text, a description line and
 * the string to speak.
 */
package com.elvator.push;

import android.annotation.SuppressLint;

import com.elvator.common.CommonListItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessage extends CommonListItem {
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH点mm分ss秒");
	private String content;
	private Date cdate;
	private MessageAlert alert;
	private MessageType messageType;
	
	/**
	 * The activity sets this flag when the message is opened, and the change persists only once
	 * the list is written back.
	 */
	private boolean readed;
	private int id;

	public PushMessage() {
	}

	public Date getCdate() {
		return cdate;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Builds the description as an unread marker, then an urgent marker, then the formatted date;
	 * cdate must be set, since it is formatted unconditionally.
	 */
	@Override
	protected String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (!isReaded()) {
			sb.append("(未读)");
		}
		if (alert == MessageAlert.URGENT) {
			sb.append("(重要)");
		}
		sb.append(formatter.format(cdate));

		return sb.toString();
	}

	public int getId() {
		return id;
	}

	@Override
	protected String getItem() {
		return content;
	}

	public MessageAlert getMa() {
		return alert;
	}

	public MessageType getMt() {
		return messageType;
	}

	@Override
	protected String getSpeakString() {
		// The spoken text is the literal prefix, then the content, then the same description shown
		// in the list.
		return "[n0]" + content + "," + getDescription();
	}

	public boolean isReaded() {
		return readed;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMa(MessageAlert alert) {
		this.alert = alert;
	}

	public void setMt(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	
}
