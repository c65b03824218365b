/*
 * Plain holder for one comment on a post and its author's profile fields. Each field starts as "",
 * so a getter returns null only after a setter is given null.
 */
package com.ObroRia.Entity;

public class EntityPostComment {
	private String id = "";
	private String comment = "";
	/**
	 * Kept as a string exactly as set, and this class does no date parsing.
	 */
	private String dateLine = "";
	private String userName = "";
	private String header = "";
	private String sex = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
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
}
