package com.dorlabex.goldtrade.util;

/**
 * 用于系统的特殊处理功能
 * 
 * 
 */
public class DataUtility extends Utility {
	static final int BUY = 1;
	static final int SELL = 2;

	/**
	 * 计算浮动盈亏公式
	 * 
	 * @param marketPrice
	 *            市价
	 * @param holdPrice
	 *            持仓价格
	 * @param HoldQuantity
	 *            持仓数量
	 * @param buySellDirect
	 *            订单买卖方向（1：买 2：卖 ）
	 * @return 浮动盈亏
	 */
	public static double CountFloatProfitLoss(double marketPrice, double holdPrice, int HoldQuantity, int buySellDirect,
			double agreeUnit) {
		double r;
		// A price under 0.01 counts as no quote and yields 0. Direction 2 negates the result, and
		// any other value counts as a buy. Example: market 305, hold 300, qty 2, unit 1000 gives
		// 10000 for a buy and -10000 for a sell.
		if (marketPrice < 0.01)
			r = 0;
		else
			r = (marketPrice - holdPrice) * HoldQuantity * (buySellDirect == SELL ? -1 : 1) * agreeUnit;
		return r;
	}

	/**
	 * 计算平仓盈亏
	 * 
	 * @param lastPrice
	 * @param holdPrice
	 *            持仓价格
	 * @param quantity
	 *            平仓量
	 * @param closeDirector
	 *            平仓的买卖方向（1：买 2：卖 ）
	 * @return
	 */
	public static double CountRealLoss(double lastPrice, double holdPrice, int quantity, int closeDirector,
			double agreeUnit) {
		double r;
		// The sign is the reverse of the floating case, so closing with 2 earns lastPrice minus
		// holdPrice. Example: 305, 300, qty 1, unit 1000, close 2 gives 5000.
		if (lastPrice < 0.01)
			r = 0;
		else
			r = (lastPrice - holdPrice) * quantity * (closeDirector == SELL ? 1 : -1) * agreeUnit;
		return r;
	}

	/**
	 * 计算保证金数据
	 * 
	 * @param openPrice
	 *            开仓价格
	 * @param unDealtQuantity
	 *            数量
	 * @param agreeUnit
	 *            合约单位
	 * @param cashDepositEmploy
	 *            保证金率
	 * @return
	 */
	public static double CountMargin(double openPrice, double unDealtQuantity, double agreeUnit,
			double cashDepositEmploy) {
		// Example: 300 × 2 × 1000 × 0.1 = 60000.
		return openPrice * unDealtQuantity * agreeUnit * cashDepositEmploy;
	}

	/**
	 * 拼装格式化字符串
	 * 
	 * @param formatString
	 * @param datas
	 * @return
	 */
	public static String fromatString(CharSequence formatString, Object[] datas) {
		return fromatString(formatString.toString(), datas);
	}

	/**
	 * 拼装格式化字符串
	 * 
	 * @param formatString
	 * @param datas
	 * @return
	 */
	public static String fromatString(String formatString, Object[] datas) {
		return String.format(formatString, datas);
	}

	public static String formatToBuyOrSell(int openDirector) {
		return openDirector == SELL ? "卖出" : "买入";
	}

	public static String formatNumber(double number, int length) {
		String format = "%." + length + "f";
		// The default locale decides the decimal separator.
		return String.format(format, number);
	}

	/**
	 * 处理最小变动值
	 * 
	 * @param minPrice
	 * @param mipChange
	 * @return
	 */
	public static double dealincVal(double minPrice, double mipChange) {
		// This moves mipChange so its first digit sits at minPrice's last nonzero decimal.
		// Example: 0.01 and 5.0 give n=1 and rstr "050", so the result is 0.05. A whole minPrice
		// such as 1.0 leaves mipChange unchanged.
		String[] arr = String.valueOf(minPrice).split("\\.");
		String rstr = String.valueOf(mipChange).replaceAll("\\.", "");
		int n = -1;
		if (arr.length == 2 && arr[1] != null && !"".equals(arr[1])) {
			for (int i = arr[1].length() - 1; i >= 0; i--) {
				if (arr[1].charAt(i) != '0') {
					n = i;
					break;
				}
			}
		}
		if (n != -1) {
			for (int i = 1; i <= n; i++) {
				rstr = "0" + rstr;
			}
			mipChange = Double.parseDouble(("0." + rstr));
		}
		return mipChange;
	}

	/***
	 * 根据有效期取有效期的名称 1 2 3
	 * 
	 * @param type
	 * @return
	 */
	public static String tranExpireType2Desc(long type) {
		return type == 1 ? "当天有效" : type == 2 ? "一周内有效" : type == 3 ? "一直有效" : "未定义";
	}

}
