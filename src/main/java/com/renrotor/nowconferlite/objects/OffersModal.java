/*
 * Holds four strings, offName, offMsg, offExp and offAvatar, through plain getters and setters;
 * values are stored and returned as given, with no checks or conversion.
 */
package com.renrotor.nowconferlite.objects;

public class OffersModal {

	private String offName;
	private String offMsg;
	private String offExp;
	private String offAvatar;
	public String getOffName() {
		return offName;
	}
	public void setOffName(String offName) {
		this.offName = offName;
	}
	public String getOffMsg() {
		return offMsg;
	}
	public void setOffMsg(String offMsg) {
		this.offMsg = offMsg;
	}
	public String getOffExp() {
		return offExp;
	}
	public void setOffExp(String offExp) {
		this.offExp = offExp;
	}
	public String getOffAvatar() {
		return offAvatar;
	}
	public void setOffAvatar(String offAvatar) {
		this.offAvatar = offAvatar;
	}
	
	
}
