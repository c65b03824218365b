package com.ObroRia.Entity;

import java.util.ArrayList;

/**
 * A post comment with its author's uid and birthday and the replies under it.
 */
public class EntityReplyComment extends EntityPostComment {
	private String uid = "";
	private String birthday = "";
	private ArrayList<EntityReply> entityReplies = new ArrayList<EntityReply>();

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

	public ArrayList<EntityReply> getEntityReplies() {
		return entityReplies;
	}

	public void setEntityReplies(ArrayList<EntityReply> entityReplies) {
		this.entityReplies = entityReplies;
	}
}
