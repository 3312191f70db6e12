package com.renrotor.nowconferlite.objects;

/**
 * One row of the notification list: type, title, message, read state, database id, the time it
 * was received (in milliseconds) and that time as display text.
 */
public class NotificationModal {

	private int notfType;
	private String title;
	private String message;
	private int readUnread;
	private int databaseId;
	private long calTime;
	private String time;
	public int getNotfType() {
		return notfType;
	}
	public void setNotfType(int notfType) {
		this.notfType = notfType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setReadUnread(int readUnread) {
		this.readUnread = readUnread;
	}
	public int getDatabaseId() {
		return databaseId;
	}
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}
	public void setCalTime(long calTime) {
		this.calTime = calTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
