/*
 * Plain holder for one college's data: ids, texts and counters. Each field starts as "" or 0, so
 * it is never null unless a setter is given null.
 */
package com.ObroRia.Entity;

import java.io.Serializable;

public class EntityCollege implements Serializable {
	/**
	 * Fixed so that a serialized object, for example one passed in an Intent extra, still reads
	 * back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String fid = "";
	private String name = "";
	private String description = "";
	private String icon = "";
	private String banner = "";
	/**
	 * The attention count is kept as a string, while the flag and total below are ints.
	 */
	private String attentionNum = "";
	private int isAttention = 0;
	private int total = 0;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
