/*
 * Plain holder for one message entry and its sender's profile fields. Each String starts as "" and
 * the state starts as 0.
 */
package com.ObroRia.Entity;

public class EntityMessage {
	private String messageId = "";
	private String userId = "";
	private String birthday = "";
	private String userName = "";
	private String header = "";
	private String sex = "";
	/**
	 * Stored as an int, and this class gives no meaning to its values.
	 */
	private int state = 0;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
