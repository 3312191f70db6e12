/*
 * Holds three strings, gName, noOfPartc and gAvatar, with plain getters and setters that store and
 * return values unchanged.
 */
package com.renrotor.nowconferlite.objects;

public class GroupModal {

	private String gName;
	private String noOfPartc;
	private String gAvatar;
	public String getgName() {
		return gName;
	}
	public void setgName(String gName) {
		this.gName = gName;
	}
	public String getNoOfPartc() {
		return noOfPartc;
	}
	public void setNoOfPartc(String noOfPartc) {
		this.noOfPartc = noOfPartc;
	}
	public String getgAvatar() {
		return gAvatar;
	}
	public void setgAvatar(String gAvatar) {
		this.gAvatar = gAvatar;
	}
	
	
}
