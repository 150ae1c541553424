/*
 * Holds a parsed server list together with its group names; groupMap maps each name to itself, so
 * it works as a set without duplicates.
 */
package com.dorlabex.goldtrade.vo;

import java.util.HashMap;
import java.util.List;

/**
 * The parsed server.xml: one NetSettingVO per server, and the distinct group names (name to
 * name).
 */
public class NetGroupSettingVO {

	private List<NetSettingVO> settingList;
	/**
	 * Each group name appears once, however many servers share that group.
	 */
	private HashMap<String, String> groupMap;
	public List<NetSettingVO> getSettingList() {
		return settingList;
	}
	public void setSettingList(List<NetSettingVO> settingList) {
		this.settingList = settingList;
	}
	public HashMap<String, String> getGroupMap() {
		return groupMap;
	}
	public void setGroupMap(HashMap<String, String> groupMap) {
		this.groupMap = groupMap;
	}

}
