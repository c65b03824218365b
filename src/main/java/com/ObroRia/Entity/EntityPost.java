/*
 * Serializable holder for one post: id, subject, message body, praise, comment and browse counts,
 * date, group title, author name, header and id, htuname, type name, image list, cName and total.
 * String fields start as empty strings, the image list starts empty and total starts at 0, so
 * getters never return null unless a setter was given null. Unlike the other counts, total is an
 * int.
 */
package com.ObroRia.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EntityPost implements Serializable{
	/**
	 * Fixed so serialized posts stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String pid="";
	private String subject="";
	private String message="";
	private String praiseNum="";
	private String commentNum="";
	private String browseNum="";
	private String dateLine="";
	private String groupTitle="";
	private String authorname="";
    private String authorheader="";
    private String authorId="";
    private String htuname="";
    private String typename="";
    /**
     * Holds image entries as strings; setPostImage keeps the caller's list itself rather than
     * copying it.
     */
    private ArrayList<String> postImage=new ArrayList<String>();
    private String cName="";
    private int total=0;
	
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<String> getPostImage() {
		return postImage;
	}
	public void setPostImage(ArrayList<String> postImage) {
		this.postImage = postImage;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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
	public String getDateLine() {
		return dateLine;
	}
	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * The author, htuname and type setters and getters use camel-case method names over
	 * all-lowercase fields.
	 */
	public void setAuthorName(String authorname2) {
		authorname=authorname2;
	}
	public String getAuthorName(){
		return authorname;
	}
	public void setAuthorHeader(String header) {
		authorheader=header;		
	}
	public String getAuthorHeader(){
		return authorheader;
	}
	public void setHtuName(String  htuName){
		htuname=htuName;
	}
	public String getHtuName(){
		return htuname;
	}
	public void setAuthorId(String authorId2) {
		authorId=authorId2;
	}
	public String getAuthorId(){
		return authorId;
	}
	public void setTypeName(String typename2) {
		typename=typename2;
	}
    public String getTypeName(){
    	return typename;
    }
}
