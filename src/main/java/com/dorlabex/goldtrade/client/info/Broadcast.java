/*
 * Holds one bulletin shown to the client: header and content text, publisher name, numeric id,
 * priority, type, publish time and a read flag. It is a plain mutable bean of get/set pairs with
 * no checks, so any value, null strings included, is stored as given.
 */
package com.dorlabex.goldtrade.client.info;

public class Broadcast {
	/**
	 * Starts false, so every new bulletin counts as unread until setRead(true) is called.
	 */
	private boolean isRead = false; //是否已读
	private String bulletinContent;// 通告公告内容
	private String bulletinHeader;// 通告公告标题
	/**
	 * No unit is applied or checked here; the long is stored exactly as given.
	 */
	private long publishDate;
	private long bulletinID;// 公告编号
	private int bulletinPriorty;//公告优先级
	private int bulletinType;// 公告类型
	private int loginID;
	private String publisherName;// 发布者名称
	private int tradeMode;
	private String sid;

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Uses the is-prefix for the boolean, so as a bean property it is named read, not isRead.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getLoginID() {
		return loginID;
	}

	public void setLoginID(int loginID) {
		this.loginID = loginID;
	}

	public long getBulletinID() {
		return bulletinID;
	}

	public void setBulletinID(long bulletinID) {
		this.bulletinID = bulletinID;
	}

	public int getTradeMode() {
		return tradeMode;
	}

	public void setTradeMode(int tradeMode) {
		this.tradeMode = tradeMode;
	}

	public int getBulletinType() {
		return bulletinType;
	}

	public void setBulletinType(int bulletinType) {
		this.bulletinType = bulletinType;
	}

	public int getBulletinPriorty() {
		return bulletinPriorty;
	}

	public void setBulletinPriorty(int bulletinPriorty) {
		this.bulletinPriorty = bulletinPriorty;
	}

	public String getBulletinHeader() {
		return bulletinHeader;
	}

	public void setBulletinHeader(String bulletinHeader) {
		this.bulletinHeader = bulletinHeader;
	}

	public String getBulletinContent() {
		return bulletinContent;
	}

	public void setBulletinContent(String bulletinContent) {
		this.bulletinContent = bulletinContent;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
}
