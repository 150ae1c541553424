/*
 * Holds one saved server group, whose groupid the net-setting code uses to look up the group's
 * servers.
 */
package com.dorlabex.goldtrade.vo;

/**
 * Plain holder for one TB_NETGROUP row. A groupid of -1 means not yet saved.
 */
public class NetGroupVO {

	/**
	 * Passed to NetSettingService.queryByGroupid; it is -1 until the row is saved.
	 */
	private int groupid;
	private String groupname;
	private int state;
	public int getGroupid() {
		return groupid;
	}
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

}
