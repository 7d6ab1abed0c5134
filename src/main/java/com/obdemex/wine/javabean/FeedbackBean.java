/*
 * Holds one feedback message. msgType is the only settable field, and FeedbackAdapter uses it to
 * draw true on the left and false on the right.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 一条意见反馈
 */
public class FeedbackBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String foreignId; // 发送者id
	private String uuid; // 设备id
	private String nickName; // 发送者名称
	private String content; // 内容
	/**
	 * Kept as text in this format; nothing here parses it.
	 */
	private String time; // yyyy-MM-dd HH:mm:ss
	private boolean msgType; // false:自己发的, true:回复

	public String getForeignId() {
		return foreignId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public boolean isMsgType() {
		return msgType;
	}

	/**
	 * Changing this moves the message to the other side in FeedbackAdapter.
	 */
	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
