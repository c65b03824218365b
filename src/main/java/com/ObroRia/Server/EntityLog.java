/*
 * Holds one log entry as public strings that default to empty.
 */
package com.ObroRia.Server;

/**
 * 功能描述：
 * 	日志实体类
 */
public class EntityLog extends EntityBase{
	public String id="";
	public String uid="";
	public String title="";
	public String content="";
	public String dateline="";
}
