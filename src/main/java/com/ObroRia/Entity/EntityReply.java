/*
 * Holds one reply's text and its author's name, both starting as the empty string rather than
 * null.
 */
package com.ObroRia.Entity;

public class EntityReply {
	private String content = "";
	private String userName = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
