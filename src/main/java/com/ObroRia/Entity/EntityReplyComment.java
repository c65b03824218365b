package com.ObroRia.Entity;

import java.util.ArrayList;

public class EntityReplyComment {
	private String id = "";
	private String uid = "";
	private String birthday = "";
	private String comment = "";
	private String dateLine = "";
	private String userName = "";
	private String header = "";
	private String sex = "";
	private ArrayList<EntityReply> entityReplies = new ArrayList<EntityReply>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public ArrayList<EntityReply> getEntityReplies() {
		return entityReplies;
	}

	public void setEntityReplies(ArrayList<EntityReply> entityReplies) {
		this.entityReplies = entityReplies;
	}
}
