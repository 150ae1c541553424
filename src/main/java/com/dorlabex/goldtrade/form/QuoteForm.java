/*
 * Carries one commodity's quote for a list row: goodId as the key, with the prices, the range and
 * the time as already formatted strings, so the reader only has to display them.
 */
package com.dorlabex.goldtrade.form;

/**
 * One quote row as display text, filled by QuoteActivity and read by QuoteSpecialAdpter.
 */
public class QuoteForm {

	/**
	 * Identifies the commodity; the other fields hold its latest values.
	 */
	private int goodId;
	/**
	 * Stored as text, not numbers, so whatever formatting the filler applied is shown as it is.
	 */
	private String buyPrice;
	private String sellPrice;
	private String lowPrice;
	private String highPrice;
	private String quoteTime;
	/**
	 * "HIGH", "LOW" or "MID".
	 */
	private String status;
	/**
	 * Trend drawable id; it is set but nothing reads it.
	 */
	private int img;
	public int getGoodId() {
		return goodId;
	}
	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}
	public String getBuyPrice() {
		return buyPrice;
	}
	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}
	public String getSellPrice() {
		return sellPrice;
	}
	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}
	public String getLowPrice() {
		return lowPrice;
	}
	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}
	public String getHighPrice() {
		return highPrice;
	}
	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}
	public String getQuoteTime() {
		return quoteTime;
	}
	public void setQuoteTime(String quoteTime) {
		this.quoteTime = quoteTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setImg(int img) {
		this.img = img;
	}

}
