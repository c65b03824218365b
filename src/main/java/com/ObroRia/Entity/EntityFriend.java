/*
 * Plain holder for one user as a friend entry. Each String field starts as "", the double starts
 * as 0 and the int as 0, so none starts as null.
 */
package com.ObroRia.Entity;

public class EntityFriend {
	private String userId = "";
	private String userName = "";
	private String sex = "";
	private String header = "";
	private String birthday = "";
	private String name = "";
	/**
	 * The coordinates are kept as the strings they arrive as, and this class does no parsing.
	 */
	private String latitude = "";
	private String longitude = "";
	/**
	 * The only floating-point field, starting at 0.
	 */
	private double meter = 0;
	/**
	 * Stored as an int, and this class gives no meaning to its values.
	 */
	private int isFriend = 0;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public double getMeter() {
		return meter;
	}

	public void setMeter(double meter) {
		this.meter = meter;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
