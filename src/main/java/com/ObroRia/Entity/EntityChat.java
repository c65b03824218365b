/*
 * Plain holder for one chat entry: text, header, timestamp and an int state. Each field starts as
 * "" or 0.
 */
package com.ObroRia.Entity;

public class EntityChat {
	private String message = "";
	private String header = "";
	private String timesTamp = "";
	/**
	 * Stored as an int, and this class gives no meaning to its values.
	 */
	private int state = 0;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}


	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
