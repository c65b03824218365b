/*
 * Plain pair of a zone id and its info text, both starting as "".
 */
package com.ObroRia.Entity;

public class EntityCollegeZone {
	private String zoneId = "";
	private String zoneInfo = "";

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneInfo() {
		return zoneInfo;
	}

	public void setZoneInfo(String zoneInfo) {
		this.zoneInfo = zoneInfo;
	}
}
