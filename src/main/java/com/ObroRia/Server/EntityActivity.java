/*
 * Holds one activity record as plain public fields, all strings defaulting to empty, plus the
 * inherited common fields and a list of its applicants.
 */
package com.ObroRia.Server;

import java.util.ArrayList;

/**
 * 功能描述：
 *  活动实体类
 */
public class EntityActivity extends EntityBase{
	public String id="";
	public String uid="";
	public String title="";
	public String type="";
	public String people_num="";
	public String cost="";
	public String address="";
	public String detail="";
	public String activity_time="";
	public String apply_num="";
	public String com_num="";
	public String la="";
	public String lo="";
	public String username="";
	public String header="";
	public String sex="";
	public String meter="";
	public String apply_state="";
	/**
	 * Initialised to an empty list, so it can be appended to directly.
	 */
	public ArrayList<EntityApply> entityApplies=new ArrayList<EntityApply>();
}
