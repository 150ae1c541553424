/*
 * Holds whether to save the user's name; the flag starts false.
 */
package com.dorlabex.goldtrade.cfg;

/**
 * @description 储存用户信息
 * */
public class UserSetting {

	/**
	 * 是否保存用户名称
	 * */
	private boolean saveUserName = false;

	public boolean isSaveUserName() {
		return saveUserName;
	}

	public void setSaveUserName(boolean saveUserName) {
		this.saveUserName = saveUserName;
	}
}
