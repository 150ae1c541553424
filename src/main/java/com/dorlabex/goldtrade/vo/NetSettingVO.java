/*
 * Holds one server's connection details and the group it belongs to as mutable fields, each read
 * and written through a plain getter and setter that does no checking.
 */
package com.dorlabex.goldtrade.vo;

public class NetSettingVO {

	/**
	 * Each String field stays null until its setter runs.
	 */
	private String svrName;
	private String svrip;
	/**
	 * Stored exactly as given, with no range check, and reads 0 until set.
	 */
	private int svrport;
	private String svrMode;
	private String offsetPath;
	/**
	 * Reads 0 until set, so an unset group looks the same as a group whose id is 0.
	 */
	private int groupid;
	private String groupName;
	public String getSvrName() {
		return svrName;
	}
	public void setSvrName(String svrName) {
		this.svrName = svrName;
	}
	public String getSvrMode() {
		return svrMode;
	}
	public void setSvrMode(String svrMode) {
		this.svrMode = svrMode;
	}
	public String getOffsetPath() {
		return offsetPath;
	}
	public void setOffsetPath(String offsetPath) {
		this.offsetPath = offsetPath;
	}
	public String getSvrip() {
		return svrip;
	}
	public void setSvrip(String svrip) {
		this.svrip = svrip;
	}
	public int getSvrport() {
		return svrport;
	}
	public void setSvrport(int svrport) {
		this.svrport = svrport;
	}
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
