/*
 * Common fields inherited by the record classes; strings default to empty and the browsing flag to
 * false.
 */
package com.ObroRia.Server;

/**
 * 功能描述：
 * 	公共信息
 */
public class EntityBase {
	public String s="";
	public String e="";
	public String header="";
	public String total="";
	public boolean canBrowse=false;
}
