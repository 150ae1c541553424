/*
 * Holds one commodity's fee-group figures: contract fee, buyer and seller delivery and late fees,
 * spreads for limit open, stop-loss and stop-profit orders, two deposit amounts, and minimum and
 * maximum trade limits. Commodity keeps one as its feeGroupItem. Only get/set pairs and toString
 * are present; values are stored as given and every field starts at zero.
 */
package com.dorlabex.goldtrade.client.info;

/*
* This domain is used to describe fee group info
 */
public class CommodityFeeItem {
	// ComssionGroup Fee Info
	private double tradeFee;          //合约手续费
	/**
	 * Each fee is a double set as given, with no sign or range check.
	 */
	private double buyerDeliveryFee;  //买方进库手续费
	private double sellerDeliveryFee; //卖方出库手续费
	/**
	 * Late fees are kept per side, like the delivery fees above.
	 */
	private double buyLateFee;        //买方延期手续费
	private double sellLateFee;       //卖方延期手续费
	/**
	 * Kept separately from Commodity's commodityId; nothing here ties the two.
	 */
	private int commodityid;          //商品ID
	/**
	 * The three spreads are stored values only; no price is computed from them in this class.
	 */
	private double limitSpreadStopProfit;    //限价止盈点差
	private double limitSpreadStopLoss;      //限价止损点差
	private double limitOpenSpread;          //限价开仓点差
	/**
	 * Employed and frozen amounts are separate fields; neither is derived from the other.
	 */
	private double cashDepositEmploy;   //保证金
	private double cashDepositFreeze;   //定金

	/**
	 * No setter enforces tradeLimitMin <= tradeLimitMax; both start at 0.
	 */
	private int tradeLimitMax; // 最大交易限额
	private int tradeLimitMin; // 最小交易限额

	public int getTradeLimitMax() {
		return tradeLimitMax;
	}

	public void setTradeLimitMax(int tradeLimitMax) {
		this.tradeLimitMax = tradeLimitMax;
	}

	public int getTradeLimitMin() {
		return tradeLimitMin;
	}

	public void setTradeLimitMin(int tradeLimitMin) {
		this.tradeLimitMin = tradeLimitMin;
	}

	public int getCommodityid() {
		return commodityid;
	}

	public void setCommodityid(int commodityid) {
		this.commodityid = commodityid;
	}

	public double getTradeFee() {
		return tradeFee;
	}

	public void setTradeFee(double tradeFee) {
		this.tradeFee = tradeFee;
	}

	public double getBuyerDeliveryFee() {
		return buyerDeliveryFee;
	}

	public void setBuyerDeliveryFee(double buyerDeliveryFee) {
		this.buyerDeliveryFee = buyerDeliveryFee;
	}

	public double getSellerDeliveryFee() {
		return sellerDeliveryFee;
	}

	public void setSellerDeliveryFee(double sellerDeliveryFee) {
		this.sellerDeliveryFee = sellerDeliveryFee;
	}

	public double getBuyLateFee() {
		return buyLateFee;
	}

	public void setBuyLateFee(double buyLateFee) {
		this.buyLateFee = buyLateFee;
	}

	public double getSellLateFee() {
		return sellLateFee;
	}

	public void setSellLateFee(double sellLateFee) {
		this.sellLateFee = sellLateFee;
	}

	public double getLimitSpreadStopProfit() {
		return limitSpreadStopProfit;
	}

	public void setLimitSpreadStopProfit(double limitSpreadStopProfit) {
		this.limitSpreadStopProfit = limitSpreadStopProfit;
	}

	public double getLimitSpreadStopLoss() {
		return limitSpreadStopLoss;
	}

	public void setLimitSpreadStopLoss(double limitSpreadStopLoss) {
		this.limitSpreadStopLoss = limitSpreadStopLoss;
	}

	public double getLimitOpenSpread() {
		return limitOpenSpread;
	}

	public void setLimitOpenSpread(double limitOpenSpread) {
		this.limitOpenSpread = limitOpenSpread;
	}

	public double  getCashDepositEmploy() {
		return cashDepositEmploy;
	}

	public void setCashDepositEmploy(double cashDepositEmploy) {
		this.cashDepositEmploy = cashDepositEmploy;
	}

	public double getCashDepositFreeze() {
		return cashDepositFreeze;
	}

	public void setCashDepositFreeze(double cashDepositFreeze) {
		this.cashDepositFreeze = cashDepositFreeze;
	}


	/**
	 * Concatenates eleven fields but leaves out tradeLimitMax and tradeLimitMin; labels have no
	 * colon, so a value follows its name directly, as in " this.tradeFee1.5".
	 */
	@Override
	public String toString() {
		String s = " this.buyerDeliveryFee" + buyerDeliveryFee;
		String s1 = " this.buyLateFee" + buyLateFee;
		String s2 = " this.cashDepositEmploy" +
				cashDepositEmploy ;
		String s3 = " this.cashDepositFreeze" + cashDepositFreeze;
		String s4 = " this.commodityid" + commodityid;
		String s5 = " this.limitOpenSpread" + limitOpenSpread;
		String s6 = " this.limitSpreadStopLoss" + limitSpreadStopLoss;
		String s7 = " this.limitSpreadStopProfit" +
				limitSpreadStopProfit;
		String s8 = " this.sellerDeliveryFee" +
				sellerDeliveryFee;
		String s9 = " this.sellLateFee" +
				sellLateFee;
		String s10 = " this.tradeFee" + tradeFee ;

		return "CommodityFeeItem:" + s + s1 + s2 + s3 + s4 + s5 + s6
				+ s7 + s8 + s9 + s10;
	}

}
