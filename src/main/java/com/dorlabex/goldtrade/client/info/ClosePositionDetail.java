/*
 * Records one closed position: the closing record's id and the id of the position it closed,
 * commodity and member ids, quantity, open, hold and close prices, open and close dates, the types
 * of both sides, the close direction and the commission. Only get/set pairs are present, so
 * nothing is derived, and every field starts at Java's zero default until set.
 */
package com.dorlabex.goldtrade.client.info;

public class ClosePositionDetail {
	private long closeDate;
	private int closeDirector;
	/**
	 * Id of this close record; openPositionId holds the position it closed, and nothing here ties
	 * the two together.
	 */
	private long closePositionId;
	private double closePrice;
	private int closeType;  //平仓类型
	/**
	 * Stored as given; it is not derived from prices or quantity here.
	 */
	private double commissionAmount;
	private int commodityId;
	/**
	 * Stored apart from openPrice and closePrice; no getter computes it from them.
	 */
	private double holdPrice;
	private int memberId;
	private long openDate;
	private long openPositionId;
	private double openPrice;
	private int openType;   //开仓类型
	/**
	 * An int count with no sign or range check.
	 */
	private int quantity;

	public long getClosePositionId() {
		return closePositionId;
	}

	public void setClosePositionId(long closePositionId) {
		this.closePositionId = closePositionId;
	}

	public int getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(int commodityId) {
		this.commodityId = commodityId;
	}

	public int getCloseDirector() {
		return closeDirector;
	}

	public void setCloseDirector(int closeDirector) {
		this.closeDirector = closeDirector;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public double getHoldPrice() {
		return holdPrice;
	}

	public void setHoldPrice(double holdPrice) {
		this.holdPrice = holdPrice;
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getOpenPositionId() {
		return openPositionId;
	}

	public void setOpenPositionId(long openPositionId) {
		this.openPositionId = openPositionId;
	}

	public double getCommissionAmount() {
		return commissionAmount;
	}

	public void setCommissionAmount(double commissionAmount) {
		this.commissionAmount = commissionAmount;
	}

	public long getOpenDate() {
		return openDate;
	}

	public void setOpenDate(long openDate) {
		this.openDate = openDate;
	}

	public long getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(long closeDate) {
		this.closeDate = closeDate;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public int getCloseType() {
		return closeType;
	}

	public void setCloseType(int closeType) {
		this.closeType = closeType;
	}

	
}
