/*
 * Groups Integer code constants for market settings; the class has no fields or methods besides
 * them.
 */
package com.dorlabex.goldtrade.client.info;

public class MarketType {
    /**
     * These are boxed Integer values, so compare them with equals or after unboxing, not with ==
     * against another Integer.
     */
    public static final Integer IS_TRADE_NUM_SELECT = 1 ;//交易手数是否可选
    public static final Integer IS_DISPLAY_PROTOCOL = 2;//交易协议是否显示
    public static final Integer IS_DISPLAY_ACCRUAL = 3;//是否显示货款
    public static final Integer WEEK_LIMITED = 7; //限价(周六)
    public static final Integer UN_LIMITED = 8; //不限价 可下单
    public static final Integer PT_INC_NUM = 14; //PT增长基数
    public static final Integer PT_DEFAULT_NUM = 15; //PT增默认数
    public static final Integer PT_MAX_NUM = 16; //PT最大数量
    public static final Integer PT_MIN_NUM = 17; //PT最小数量
}
