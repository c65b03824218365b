/*
 * Serializable holder for a user's profile fields, all kept as strings and initialised to the
 * empty string, so getters return "" rather than null until a setter stores something else. There
 * are only plain getters and setters with no validation or conversion, so numeric-looking values
 * stay textual.
 */
package com.ObroRia.Entity;

import java.io.Serializable;

public class EntityUserInfo implements Serializable {
	/**
	 * Fixed version id; if it changes, previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String userId = "";
	private String userName = "";
	private String email = "";
	private String birthday = "";
	private String groupTitle = "";
	private String header = "";
	private String sex = "";
	/**
	 * Kept as text like every other field, so callers must parse it before doing arithmetic.
	 */
	private String credits = "";
	private String belong_college = "";
	private String ancestral = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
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

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getBelong_college() {
		return belong_college;
	}

	public void setBelong_college(String belong_college) {
		this.belong_college = belong_college;
	}

	public String getAncestral() {
		return ancestral;
	}

	public void setAncestral(String ancestral) {
		this.ancestral = ancestral;
	}
}
