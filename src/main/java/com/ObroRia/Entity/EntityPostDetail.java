/*
 * Plain holder for one post with its author's profile fields, counters and image list. Each String
 * starts as "" and the image list starts empty, so nothing starts as null. The counters are
 * strings, so a caller that needs numbers has to parse them.
 */
package com.ObroRia.Entity;

import java.util.ArrayList;

public class EntityPostDetail {
	private String title = "";
	private String userId = "";
	private String birthday = "";
	private String message = "";
	private String dateLine = "";
	/**
	 * The praise, comment and browse counts are strings, so "" is a possible value until they are
	 * set.
	 */
	private String praiseNum = "";
	private String commentNum = "";
	private String browseNum = "";
	private String userName = "";
	private String header = "";
	private String sex = "";
	/**
	 * Starts as an empty list, so a caller can loop over it before any images are set.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(String browseNum) {
		this.browseNum = browseNum;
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

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Replaces the reference, so the object now shares the caller's list, and null is stored as
	 * given.
	 */
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
