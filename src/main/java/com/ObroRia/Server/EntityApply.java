/*
 * Holds one applicant of an activity as public string fields, each defaulting to an empty string.
 */
package com.ObroRia.Server;

/**
 * 功能描述：
 *  活动报名者的实体类
 */
public class EntityApply extends EntityBase{
	public String uid="";
	public String header="";
	public String id="";
	public String sex="";
	public String la="";
	public String lo="";
	public String state="";
	public String dateline="";
	public String meter="";
	public String username="";
}
