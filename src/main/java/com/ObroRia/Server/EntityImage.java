/*
 * Holds one picture record and is Serializable, so it can travel in an Intent or Bundle.
 */
package com.ObroRia.Server;

import java.io.Serializable;

/**
 * 功能描述：
 * 	图片实体类
 */
public class EntityImage extends EntityBase implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id="";
	public String picture="";
	public String dateline="";
}
