/*
 * Loads config.xml from the app's assets once and keeps the parsed values in a Personality holding
 * a ClientSetting and an UpdateSetting, plus a database version. getInstance creates the single
 * instance on its first call, and the constructor parses the file straight away, so any parse
 * failure surfaces from that first call. Other code reaches the same instance through
 * getConfigurationManager, which returns null until getInstance has run. The client settings'
 * debug flag is copied into a static field read through isDEBUG.
 */
package com.dorlabex.goldtrade.cfg;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.dorlabex.goldtrade.util.EncryptHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class ConfigurationManager {
	
	/**
	 * 单例
	 * */
	static ConfigurationManager configurationManager;
	
	/**
	 * 加载配置文件类
	 * */
	private Context context;
	
	/**
	 * 配置文件路径
	 * */
	private String fileName = "config.xml";
	
	/**
	 * 个性化设置类
	 * */
	private Personality personality;
	
	/**
	 * 数据库版本号
	 * */
	private int DBVersion;
	
	/**
	 * 系统程序是否是DEBUG模式
	 * */
	private static boolean DEBUG = false;
	
	/**
	 * 获得个性化设置管理器
	 * @param activity 加载配置文件类
	 * @throws NullPointerException
	 * */
	public static ConfigurationManager getInstance(Activity activity) {
		// Later calls return the first instance and ignore their argument.
		if (configurationManager == null) {
			configurationManager = new ConfigurationManager(activity);
		}
		return configurationManager;
	}
	
	public static ConfigurationManager getConfigurationManager(){
		return configurationManager;
	}
	
	public static boolean isDEBUG() {
		return DEBUG;
	}
	
	/**
	 * 私有构造器
	 * @throws NullPointerException
	 * */
	private ConfigurationManager(Activity activity) {
		if (activity == null) {
			throw new NullPointerException("NULL");
		}
		// Only the application context is kept, so the singleton holds no screen after it is
		// destroyed.
		this.context = activity.getApplicationContext();
		this.personality = new Personality();
		initConfig();
	}
	
	/**
	 * Writes an XML declaration and an empty persons element to the given writer and returns
	 * writer.toString(). That string is the XML only for writers such as StringWriter, whose
	 * toString returns their contents. Returns null if serializing throws.
	 */
	public  String Save(Writer  xm) {
		XmlSerializer serializer = Xml.newSerializer();
		String content = null;
		try {
			serializer.setOutput(xm);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "persons");
			serializer.endTag("", "persons");
			serializer.endDocument();
			content = xm.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public Personality getPersonality() {
		return personality;
	}
	
	/**
	 * 加载客户端设置
	 * */
	void initClientSet(Element e) {
		ClientSetting clientSetting = new ClientSetting();
		this.personality.setClientSetting(clientSetting);
		// Uses the first clientsetting element; if there is none, item(0) is null and the next
		// line throws. timeout and bufferSize must be integer attributes, because getAttribute
		// returns an empty string for a missing attribute and parseInt rejects it.
		Element element = (Element) e.getElementsByTagName("clientsetting").item(0);
		clientSetting.setActual(element.getAttribute("actual"));
		clientSetting.setCompanyId(element.getAttribute("id"));
		clientSetting.setTimeout(Integer.parseInt(element.getAttribute("timeout")));
		clientSetting.setBufferSize(Integer.parseInt(element.getAttribute("bufferSize")));
		
		try {
			// The attribute holds a hex string that is decoded to bytes and decrypted with 3DES in
			// CBC mode. The result is turned into the password using the platform charset. Any
			// failure leaves the password null and loading goes on.
			String ecnryCertPwd = element.getAttribute("certpwd");
			String decryptCertPwd = new String(EncryptHelper.des3DecodeCBC(EncryptHelper.parseHexStr2Byte(ecnryCertPwd)));
			clientSetting.setCertPwd(decryptCertPwd);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		clientSetting.setVirtual(element.getAttribute("virtual"));
		clientSetting.setCustom(Boolean.parseBoolean(element.getAttribute("iscustom")));
		clientSetting.setDebug(Boolean.parseBoolean(element.getAttribute("debug")));	
		// Static, so it carries the debug setting of the most recently parsed file for the whole
		// process.
		DEBUG = clientSetting.isDebug();
	}
	
	/**
	 * 加载更新设置
	 * */
	void initUpdateSet(Element e) {
		UpdateSetting updateSetting = new UpdateSetting();
		this.personality.setUpdateSetting(updateSetting);
		// Same lookup rules as initClientSet: the first updatesetting element is used, and timeout
		// must be an integer.
		Element element = (Element) e.getElementsByTagName("updatesetting").item(0);
		updateSetting.setFileName(element.getAttribute("fileName"));
		updateSetting.setTimeout(Integer.parseInt(element.getAttribute("timeout")));
		updateSetting.setUrl(element.getAttribute("url"));
		updateSetting.setUse(Boolean.parseBoolean(element.getAttribute("use")));
	}

	/**
	 * 加载用户设置
	 * */
	void initUserSet(Element e) {
		
	}
	
	/**
	 * 加载数据库设置
	 * */
	void initDBVersion(Element e) {
		// The version attribute of the first dbsetting element must be an integer.
		Element element = (Element) e.getElementsByTagName("dbsetting").item(0);
		int version = Integer.parseInt(element.getAttribute("version"));
		this.setDBVersion(version);
	}
	
	/**
	 * 从config.xml加载解析
	 * */
	void initConfig() {
		DocumentBuilderFactory factory;
		DocumentBuilder builder; 
		Document dom; 
		Element element; 
		InputStream is = null;
		// A missing or malformed config.xml fails here, so no caller runs with unset sections.
		try {
			is = context.getResources().getAssets().open(fileName);
			factory = DocumentBuilderFactory.newInstance(); 
			builder = factory.newDocumentBuilder(); 
			dom = builder.parse(is);
			element = dom.getDocumentElement(); 
			// The client, update and database sections are read in this order; initUserSet is not
			// called.
			initClientSet(element);
			initUpdateSet(element);
			initDBVersion(element);
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + fileName, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public int getDBVersion() {
		return DBVersion;
	}

	public void setDBVersion(int dBVersion) {
		DBVersion = dBVersion;
	}
}
