/*
 * Groups the settings objects read from config. ConfigurationManager fills the client and update
 * settings but sets no user setting, so getUserSetting returns null unless setUserSetting is
 * called.
 */
package com.dorlabex.goldtrade.cfg;

/**
 * @description 目前存在的个性化类
 * */
public class Personality {

	/**
	 * 客户端定制参数
	 * */
	private ClientSetting clientSetting;
	
	/**
	 * 用户设置
	 * */
	private UserSetting userSetting;
	
	/**
	 * 更新设置
	 * */
	private UpdateSetting updateSetting;

	public ClientSetting getClientSetting() {
		return clientSetting;
	}

	public UpdateSetting getUpdateSetting() {
		return updateSetting;
	}

	public UserSetting getUserSetting() {
		return userSetting;
	}

	public void setClientSetting(ClientSetting clientSetting) {
		this.clientSetting = clientSetting;
	}

	public void setUpdateSetting(UpdateSetting updateSetting) {
		this.updateSetting = updateSetting;
	}

	public void setUserSetting(UserSetting userSetting) {
		this.userSetting = userSetting;
	}
}
