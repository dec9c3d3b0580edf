/*
 * A push message whose every field has both a getter and a setter, so a list can update read state
 * in place.
 */
package com.ixmetia.battery.tianneng.bean;

/**
 * 推送消息
 */
public class MessageBean {
	private String id;
	private String messageTitle;
	private String messageContent;
	private String messageTime;
	private String messageType;
	/**
	 * A primitive boolean, so a new instance reads as not unread until set to true.
	 */
	private boolean unreadStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public boolean isUnreadStatus() {
		return unreadStatus;
	}

	public void setUnreadStatus(boolean unreadStatus) {
		this.unreadStatus = unreadStatus;
	}
}
