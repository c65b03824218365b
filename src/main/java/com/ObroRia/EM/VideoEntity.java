/*
 * Public-field holder for one video's id, duration, size, title and file path.
 */
package com.ObroRia.EM;

public class VideoEntity {
	public int ID,duration,size;
	public String title,filePath;
}
