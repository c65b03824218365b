/*
 * Holds one comment's text, time and author as public strings that default to empty.
 */
package com.ObroRia.Server;

/**
 * 功能描述：
 * 	评论实体类
 */
public class EntityComment extends EntityBase{
	public String content="";
	public String dateline="";
	public String uid="";
	public String username="";
	public String header="";
}
