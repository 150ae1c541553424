/*
 * Update options that ConfigurationManager reads from the updatesetting element of config.xml:
 * url, timeout, the use flag and the file name, plus string code constants.
 */
package com.dorlabex.goldtrade.cfg;

/**
 * @description 更新配置
 * */
public class UpdateSetting {

	/**
	 * 更新地址
	 * */
	private String  url;
	/**强制更新**/
	public static final String COMPEL = "1";
	/**有新版本**/
	public static final String NEW = "0";

	/**
	 * Has the same value, "1", as COMPEL.
	 */
	public static final String TRUE = "1";

	public static final String VERSION = "2";

	public static final String SIZE = "3";
	public static final String URL = "4";
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 超时时间
	 * */
	private int timeout;
	
	/**
	 * 是否启用更新
	 * */
	private boolean use;
	
	/**
	 * 更新文件名称
	 * */
	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isUse() {
		return use;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUse(boolean use) {
		this.use = use;
	}
}
