/*
 * Serializable holder for one comment-list entry: post id, subject, date, group name, comment,
 * browse and praise counts, and a list of comment strings. Every String field starts empty and the
 * list starts empty, so getters return non-null values until a setter receives null. Counts are
 * kept as strings, so callers must parse them before doing arithmetic.
 */
package com.ObroRia.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityComment implements Serializable{
	/**
	 * A fixed value lets serialized instances be read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String pid="";
	private String subject="";
	private String dateLine="";
	private String groupNmae="";
	private String commentNum="";
	private String browseNum="";
	private String praiseNum="";
	private ArrayList<String> comments=new ArrayList<String>();
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getDateLine() {
		return dateLine;
	}
	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public String getGroupNmae() {
		return groupNmae;
	}
	public void setGroupNmae(String groupNmae) {
		this.groupNmae = groupNmae;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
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
	public String getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}
	public ArrayList<String> getComments() {
		return comments;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getComments.
	 */
	public void setComments(ArrayList<String> comments) {
		this.comments = comments;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
