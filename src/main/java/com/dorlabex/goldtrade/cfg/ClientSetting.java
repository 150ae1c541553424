/*
 * Holds the client settings read from config.xml and turns the actual and virtual server strings
 * into lists of ip and port pairs. Both list getters pass the string to Utility.getHaspMap, read
 * the values stored under keys "1", "2" and so on up to the map size, and split each at a colon.
 * Each call builds a new list and overwrites the stored field.
 */
package com.dorlabex.goldtrade.cfg;

import com.dorlabex.goldtrade.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 客户定制参数
 * */
public class ClientSetting {
	static final String HOST = "host";
	
	/**
	 * 是否测试环境
	 * */
	private boolean debug;

	/**
	 * 公司id
	 * */
	private String companyId;
	
	/**
	 * 服务器地址
	 * */
	private String actual;
	private List<TcpConfig> actualTcpConfig;

	/**
	 * 虚拟服务器地址
	 * */
	private String virtual;
	private List<TcpConfig> virtualTcpConfig;
	
	public String getCertPwd() {
		return certPwd;
	}

	public void setCertPwd(String certPwd) {
		this.certPwd = certPwd;
	}

	/**
	 * 证书密码
	 * */
	private String certPwd;
	
	/**
	 * 请求超时时间
	 * */
	private int timeout;
	
	/**
	 * 缓冲区大小
	 * */
	private int bufferSize;
	
	/**
	 * 是否是用定制接口
	 * */
	private boolean custom;

	public String getActual() {
		return actual;
	}

	/**
	 * The nested loops read one value per key: i-1 and j move together, so entry j comes from key
	 * j+1, and the outer loop ends after one pass. For a value "a:9000" the entry has ip "a" and
	 * port 9000. Every key from 1 to the map size must be present with a colon and a numeric port,
	 * or split, the array index or parseInt throws. An empty map yields an empty list.
	 */
	public List<TcpConfig> getActualTcpConfig() {
		HashMap map = Utility.getHaspMap(actual);
		String [] kvs = null;
		actualTcpConfig = new ArrayList<TcpConfig>();
		kvs = new String[map.size()];
		for (Integer i = 1; i <= map.size();) {
			for (int j = 0; j < kvs.length; j++) {
				kvs[i - 1] = (String) map.get(i.toString());
				i = i + 1;
				TcpConfig config = new TcpConfig();
				String[] ipPort = kvs[j].split(":");
				config.setIp(ipPort[0]);
				config.setPort(Integer.parseInt(ipPort[1]));
				actualTcpConfig.add(config);
			}
		}
		return actualTcpConfig;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public String getCompanyId() {
		return companyId;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getVirtual() {
		return virtual;
	}

	/**
	 * Same parsing as getActualTcpConfig, applied to the virtual string.
	 */
	public List<TcpConfig> getVirtualTcpConfig() {
		HashMap map = Utility.getHaspMap(virtual);
		virtualTcpConfig = new ArrayList<TcpConfig>();
		String[]kvs = new String[map.size()];
		for (int i = 1; i <= map.size();) {
			for (int j = 0; j < kvs.length; j++) {
				kvs[i - 1] = (String) map.get(Integer.toString(i));
				i = i + 1;
				TcpConfig config = new TcpConfig();
				String[] ipPort = kvs[j].split(":");
				config.setIp(ipPort[0]);
				config.setPort(Integer.parseInt(ipPort[1]));
				virtualTcpConfig.add(config);
			}
		}
		return virtualTcpConfig;
	}

	public boolean isCustom() {
		return custom;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setActual(String actual) {
		this.actual = actual;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setVirtual(String virtual) {
		this.virtual = virtual;
	}
	
	/**
	 * tcp配置
	 */
	public class TcpConfig {
		
		private String ip;
		private int port;
		
		public String getIp() {
			return ip;
		}
		public int getPort() {
			return port;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public void setPort(int port) {
			this.port = port;
		}
		
	}
	
}
