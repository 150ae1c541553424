/*
 * Describes one tradable commodity: ids, names, grouping and ordering, quoting and weight units, a
 * fee group, current buy, sell, high and low prices, and two permission bitmasks. Static
 * classifiers map a bitmask to one of four order-right levels, or -1, by testing which right bits
 * are set, with branches tried in a fixed order. hasOpenMarketTradeRight and
 * hasOpenLimitTradeRight run commodityRight through getLocalCommodityRight and TradeRight through
 * getCommodityTradeRight, and need both levels to allow the order kind. Everything else is a
 * mutable get/set bean.
 */
package com.dorlabex.goldtrade.client.info;

public class Commodity {
	/**
	 * Three commodity mode values, 0 to 2; the CommodityMode field is a plain int and its setter
	 * does not check it against these.
	 */
	public static final int OLD_COMMODITY_MODE = 0;
	public static final int NEW_COMMODITY_MODE = 1;
	public static final int SPE_COMMODITY_MODE = 2;

	public static final int TRADE_TYPE_BASE = 10;
	public static final int TRADE_TYPE_BIG = 11;

	/**
	 * Weight-unit codes and entry-type codes both use 1 and 2, so a bare number does not tell
	 * which set it comes from.
	 */
	public static final int WEIGHT_KG = 1;
	public static final int WEIGHT_G = 2;
	public static final int ENTER_MARKET_TYPE_GG = 1;
	public static final int ENTER_MARKET_TYPE_GD = 2;
	private int specificationrate;
	private String specificationunit;
	private String DisplayUnit;
	/**
	 * BuyPrice and SellPrice start at 0.0 and change only through their setters.
	 */
	private double BuyPrice;
	private int commodityId;//商品ID
	private int commodityIdFeeGroupId;
	private double SellPrice;
	private int CommodityGroupId;
	private String CommodityGroupName;

	/**
	 * Starts as an empty CommodityFeeItem, so getFeeGroupItem returns a usable object until
	 * setFeeGroupItem replaces it; that setter stores whatever it is given, null included.
	 */
	private CommodityFeeItem feeGroupItem = new CommodityFeeItem();
	private String commodityCode;// 商品代码
	private String commodityName;// 商品名称
	private String CommoditySName;//商品名称简写
	private String commodityType;// 商品种类
	private int CommodityMode;//商品模式
	private String TransferRate;
	private int EnterMarketType;//市场模式
	/**
	 * Classified by getLocalCommodityRight in the has* checks, while TradeRight below is
	 * classified by getCommodityTradeRight; both results must allow the order kind.
	 */
	private long commodityRight; //商品交易权限
	private long TradeRight; //商品交易权限
	private int tradeMode;// 商品分组
	private double agreeUnit;// 商品的每手合约单位
	private int CommodityClass;//商品模块
	private String CommodityClassName; //商品模块名称
	private int CommoditySequence;//商品排列顺序

	private double weightRate;// 商品转换率
	private int weightUnit;// 仓单单位
	private double WeightStep;

	private int IsDisplay;
	private int currency;// 币种
	private double FixedSpread;// 固定点差
	private double minPriceUnit;// 最小报价单位
	private double minQuoteChangeUnit;// 最小盈亏单位
	/**
	 * High, low and time start at zero until set from a quote.
	 */
	private double HighPrice = 0.00d;
	private double LowPrice = 0.00d;
	private long time = 0L;
	/**
	 * Defaults to 10, the value of TRADE_TYPE_BASE.
	 */
	private int TradeType = 10;

	/**
	 * Each right is a single bit, bit 0 up to bit 14, so a mask is built with OR and tested with
	 * AND; for example 0x4010 is BuyOpenRight plus Delivery, and NoneRight is the empty mask.
	 */
	public static long NoneRight = 0x00000000;//无操作权限
	public static long CommodityShowRight = 0x00000001;//商品显示权限 1
	public static long RepealLimitOpenRight = 0x00000002;//撤销限价开仓委托权限 2
	public static long RepealSLRight = 0x00000004;//撤销止损委托权限 4
	public static long RepealTPRight = 0x00000008;//撤销止盈委托权限 8
	public static long BuyOpenRight = 0x00000010;//买开仓 16
	public static long BuyCloseRight = 0x00000020;//买平仓 32
	public static long BuyLimitOpenRight = 0x00000040;//买限价开仓权限 64
	public static long BuySLRight = 0x00000080; //买止损委托 128
	public static long BuyTPRight = 0x00000100;//买止盈委托 256
	public static long SellOpenRight = 0x00000200;//卖开仓 512
	public static long SellCloseRight = 0x00000400;//卖平仓 1024
	public static long SellLimitOpenRight = 0x00000800;//卖限价开仓权限 2048
	public static long SellSLRight = 0x00001000; //卖止损委托 4096
	public static long SellTPRight = 0x00002000;//卖止盈委托 8192
	public static long Delivery = 0x00004000;//商品延期权限  16384

	/**
	 * These four are return codes of the classifiers, not bits: 2, 1, 3 and 4, with -1 for no
	 * match. They must be compared with ==, since 3 equals 1|2 as bits.
	 */
	public static int OrderRightAll = 0x00000002;//全功能
	public static int OrderRightBuy = 0x00000001;//买功能（开仓/平仓/延期）
	public static int OpenMarketOrderRight = 0x00000003;//开仓市价委托
	public static int OpenLimitOrderRight = 0x00000004;//开仓限价委托

	/** 判断是否有市价开仓权限
	 * @param c		商品对象
	 * @return		模块和商品都有市价开仓权限时返回 true, 模块或商品其中之一没有权限时, 返回 false
	 */
	public static boolean hasOpenMarketTradeRight(Commodity c) {
		// Null gives false. Both masks must classify as OpenMarketOrderRight (3) or OrderRightAll
		// (2); for example commodityRight 0x210 (buy and sell open) gives 3 and a full TradeRight
		// gives 2, so the result is true, but a buy-only level of 1 fails even though BuyOpenRight
		// is set.
		boolean ret = false;
		if (c != null && 
				(Commodity.getLocalCommodityRight(c.getCommodityRight()) == Commodity.OpenMarketOrderRight ||
						Commodity.getLocalCommodityRight(c.getCommodityRight()) == Commodity.OrderRightAll) &&
				(Commodity.getCommodityTradeRight(c.getTradeRight()) == Commodity.OrderRightAll ||
						Commodity.getCommodityTradeRight(c.getTradeRight()) == Commodity.OpenMarketOrderRight)){
			ret = true;
		}
		return ret;
	}
	
	/** 判断是否有限价开仓权限  
	 * @param c		商品对象
	 * @return		模块和商品都有限价开仓权限时返回 true, 模块或商品其中之一没有权限时, 返回 false
	 */
	public static boolean hasOpenLimitTradeRight(Commodity c) {
		boolean ret = false;
		// Same test as the market check but accepting OpenLimitOrderRight (4) or OrderRightAll
		// (2); for example 0x840, buy and sell limit open only, gives 4 and passes, while 0x210
		// gives 3 and fails.
		if (c != null && (Commodity.getLocalCommodityRight(c.getCommodityRight()) == Commodity.OpenLimitOrderRight ||
				Commodity.getLocalCommodityRight(c.getCommodityRight()) == Commodity.OrderRightAll) &&
				(Commodity.getCommodityTradeRight(c.getTradeRight()) == Commodity.OrderRightAll ||
						Commodity.getCommodityTradeRight(c.getTradeRight()) == Commodity.OpenLimitOrderRight)){
			ret = true;
		}
		return ret;
	}

	/**
	 * Raw bitmask; its classified level comes from getCommodityTradeRight(getTradeRight()).
	 */
	public long getTradeRight() {
		return TradeRight;
	}

	public void setTradeRight(long tradeRight) {
		TradeRight = tradeRight;
	}

	/**
	 * Branches are tried in order and the first match wins. Buy-only: BuyOpenRight and Delivery
	 * set and the eleven other order bits clear, as in 0x4010, gives 1; CommodityShowRight and
	 * BuyCloseRight are ignored, so 0x4031 also gives 1. All: the twelve order bits set, 0x3FDE,
	 * gives 2 whether or not Delivery or BuyCloseRight is set.
	 */
	public static int getLocalCommodityRight(long tmp){
		// After those, BuyOpenRight with SellOpenRight gives 3, else BuyLimitOpenRight with
		// SellLimitOpenRight gives 4; so 0xA50, which has all four open bits but not the full set,
		// gives 3 and never 4.
		if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & Delivery) == Delivery &&
				(tmp & BuyLimitOpenRight) != BuyLimitOpenRight &&
				(tmp & BuySLRight) != BuySLRight &&
				(tmp & BuyTPRight) != BuyTPRight &&
				(tmp & RepealLimitOpenRight) != RepealLimitOpenRight &&
				(tmp & RepealSLRight) != RepealSLRight &&
				(tmp & RepealTPRight) != RepealTPRight &&
				(tmp & SellCloseRight) != SellCloseRight &&
				(tmp & SellLimitOpenRight) != SellLimitOpenRight &&
				(tmp & SellOpenRight) != SellOpenRight &&
				(tmp & SellSLRight) != SellSLRight &&
				(tmp & SellTPRight) != SellTPRight){
			//有买开和延期权限,无买限开、买止损、买止盈、撤单、卖平、卖限开、卖开、卖止损、卖止盈
			//只有买功能权限
			return OrderRightBuy;
		}else if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & BuyLimitOpenRight) == BuyLimitOpenRight &&
				(tmp & BuySLRight) == BuySLRight &&
				(tmp & BuyTPRight) == BuyTPRight &&
				(tmp & RepealLimitOpenRight) == RepealLimitOpenRight &&
				(tmp & RepealSLRight) == RepealSLRight &&
				(tmp & RepealTPRight) == RepealTPRight &&
				(tmp & SellCloseRight) == SellCloseRight &&
				(tmp & SellLimitOpenRight) == SellLimitOpenRight &&
				(tmp & SellOpenRight) == SellOpenRight &&
				(tmp & SellSLRight) == SellSLRight &&
				(tmp & SellTPRight) == SellTPRight){
			//有买开、买限开、买止损、买止盈、撤单、卖平、卖限开、卖开、卖止损、卖止盈
			//有全功能权限
			return OrderRightAll;
		}else if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & SellOpenRight) == SellOpenRight){
			//有买开、卖开权限
			return OpenMarketOrderRight;
		}else if ((tmp & BuyLimitOpenRight) == BuyLimitOpenRight &&
				(tmp & SellLimitOpenRight) == SellLimitOpenRight){
			//有买限开、卖限开权限
			return OpenLimitOrderRight;
		}else {
			// Reached when no branch matched, for example 0, or 0x10 alone without Delivery; -1
			// equals none of the level codes, so both has* checks return false for it.
			return -1;
		}
	}

	/**
	 * 计算商品权限
	 * tmp: 商品定义的权限 Commodity.getTradeRight();
	 * return 返回商品实际权限
	 */
	public static int getCommodityTradeRight(long tmp) {

		// Same conditions in the same order as getLocalCommodityRight, so both return the same
		// level for the same mask; editing one alone would make the has* checks judge
		// commodityRight and TradeRight by different rules.
		if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & Delivery) == Delivery &&
				(tmp & BuyLimitOpenRight) != BuyLimitOpenRight &&
				(tmp & BuySLRight) != BuySLRight &&
				(tmp & BuyTPRight) != BuyTPRight &&
				(tmp & RepealLimitOpenRight) != RepealLimitOpenRight &&
				(tmp & RepealSLRight) != RepealSLRight &&
				(tmp & RepealTPRight) != RepealTPRight &&
				(tmp & SellCloseRight) != SellCloseRight &&
				(tmp & SellLimitOpenRight) != SellLimitOpenRight &&
				(tmp & SellOpenRight) != SellOpenRight &&
				(tmp & SellSLRight) != SellSLRight &&
				(tmp & SellTPRight) != SellTPRight){
			//有买开和延期权限,无买限开、买止损、买止盈、撤单、卖平、卖限开、卖开、卖止损、卖止盈
			//只有买功能权限
			return OrderRightBuy;
		}else if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & BuyLimitOpenRight) == BuyLimitOpenRight &&
				(tmp & BuySLRight) == BuySLRight &&
				(tmp & BuyTPRight) == BuyTPRight &&
				(tmp & RepealLimitOpenRight) == RepealLimitOpenRight &&
				(tmp & RepealSLRight) == RepealSLRight &&
				(tmp & RepealTPRight) == RepealTPRight &&
				(tmp & SellCloseRight) == SellCloseRight &&
				(tmp & SellLimitOpenRight) == SellLimitOpenRight &&
				(tmp & SellOpenRight) == SellOpenRight &&
				(tmp & SellSLRight) == SellSLRight &&
				(tmp & SellTPRight) == SellTPRight){
			//有买开、买限开、买止损、买止盈、撤单、卖平、卖限开、卖开、卖止损、卖止盈
			//有全功能权限
			return OrderRightAll;
		}else if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & SellOpenRight) == SellOpenRight){
			//有买开、卖开权限
			return OpenMarketOrderRight;
		}else if ((tmp & BuyLimitOpenRight) == BuyLimitOpenRight &&
				(tmp & SellLimitOpenRight) == SellLimitOpenRight){
			//有买限开、卖限开权限
			return OpenLimitOrderRight;
		}else {
			return -1;
		}
	}

	/**
	 * True exactly when the buy-only first branch of the classifiers matches, that is when they
	 * would return OrderRightBuy; for example 0x4010 gives true and 0x4210 gives false because
	 * SellOpenRight is set.
	 */
	public static boolean isBuyOpenRightAndDelivery(long tmp){
		boolean ret = false;
		if ((tmp & BuyOpenRight) == BuyOpenRight &&
				(tmp & Delivery) == Delivery &&
				(tmp & BuyLimitOpenRight) != BuyLimitOpenRight &&
				(tmp & BuySLRight) != BuySLRight &&
				(tmp & BuyTPRight) != BuyTPRight &&
				(tmp & RepealLimitOpenRight) != RepealLimitOpenRight &&
				(tmp & RepealSLRight) != RepealSLRight &&
				(tmp & RepealTPRight) != RepealTPRight &&
				(tmp & SellCloseRight) != SellCloseRight &&
				(tmp & SellLimitOpenRight) != SellLimitOpenRight &&
				(tmp & SellOpenRight) != SellOpenRight &&
				(tmp & SellSLRight) != SellSLRight &&
				(tmp & SellTPRight) != SellTPRight){
			ret = true;
		}
		return ret;
	}

	public int getCommoditySequence() {
		return CommoditySequence;
	}

	public void setCommoditySequence(int commoditySequence) {
		CommoditySequence = commoditySequence;
	}

	public double getMinPriceUnit() {
		return minPriceUnit;
	}

	public void setMinPriceUnit(double minPriceUnit) {
		this.minPriceUnit = minPriceUnit;
	}

	public double getFixedSpread() {
		return FixedSpread;
	}

	public void setFixedSpread(double fixedSpread) {
		FixedSpread = fixedSpread;
	}

	public int getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(int commodityId) {
		this.commodityId = commodityId;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	public String getCommoditySName() {
		return CommoditySName;
	}

	public void setCommoditySName(String commoditySName) {
		CommoditySName = commoditySName;
	}

	public int getTradeMode() {
		return tradeMode;
	}

	public void setTradeMode(int tradeMode) {
		this.tradeMode = tradeMode;
	}

	public String getCommodityType() {
		return commodityType;
	}

	public void setCommodityType(String commodityType) {
		this.commodityType = commodityType;
	}

	/**
	 * Raw bitmask; the has* checks read it through getLocalCommodityRight.
	 */
	public long getCommodityRight() {
		return commodityRight;
	}

	public void setCommodityRight(long commodityRight) {
		this.commodityRight = commodityRight;
	}

	public double getAgreeUnit() {
		return agreeUnit;
	}

	public void setAgreeUnit(double agreeUnit) {
		this.agreeUnit = agreeUnit;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public double getMinQuoteChangeUnit() {
		return minQuoteChangeUnit;
	}

	public void setMinQuoteChangeUnit(double minQuoteChangeUnit) {
		this.minQuoteChangeUnit = minQuoteChangeUnit;
	}

	public double getWeightRate() {
		return weightRate;
	}

	public void setWeightRate(double weightRate) {
		this.weightRate = weightRate;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getCommodityIdFeeGroupId() {
		return commodityIdFeeGroupId;
	}

	public void setCommodityIdFeeGroupId(int commodityIdFeeGroupId) {
		this.commodityIdFeeGroupId = commodityIdFeeGroupId;
	}

	public CommodityFeeItem getFeeGroupItem() {
		return feeGroupItem;
	}

	public void setFeeGroupItem(CommodityFeeItem feeGroupItem) {
		this.feeGroupItem = feeGroupItem;
	}

	public int getCommodityClass() {
		return CommodityClass;
	}

	public void setCommodityClass(int commodityClass) {
		CommodityClass = commodityClass;
	}

	public String getCommodityClassName() {
		return CommodityClassName;
	}

	public void setCommodityClassName(String commodityClassName) {
		CommodityClassName = commodityClassName;
	}

	public int getCommodityMode() {
		return CommodityMode;
	}

	public void setCommodityMode(int commodityMode) {
		CommodityMode = commodityMode;
	}

	public int getIsDisplay() {
		return IsDisplay;
	}

	public void setIsDisplay(int isDisplay) {
		IsDisplay = isDisplay;
	}

	public int getCommodityGroupId() {
		return CommodityGroupId;
	}

	public void setCommodityGroupId(int commodityGroupId) {
		CommodityGroupId = commodityGroupId;
	}

	public String getCommodityGroupName() {
		return CommodityGroupName;
	}

	public void setCommodityGroupName(String commodityGroupName) {
		CommodityGroupName = commodityGroupName;
	}

	public double getWeightStep() {
		return WeightStep;
	}

	public void setWeightStep(double weightStep) {
		WeightStep = weightStep;
	}

	public double getBuyPrice() {
		return BuyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		BuyPrice = buyPrice;
	}

	public double getSellPrice() {
		return SellPrice;
	}

	public void setSellPrice(double sellPrice) {
		SellPrice = sellPrice;
	}

	public double getHighPrice() {
		return HighPrice;
	}

	public void setHighPrice(double highPrice) {
		HighPrice = highPrice;
	}

	public double getLowPrice() {
		return LowPrice;
	}

	public void setLowPrice(double lowPrice) {
		LowPrice = lowPrice;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDisplayUnit() {
		return DisplayUnit;
	}

	public void setDisplayUnit(String displayUnit) {
		DisplayUnit = displayUnit;
	}

	public int getEnterMarketType() {
		return EnterMarketType;
	}

	public void setEnterMarketType(int enterMarketType) {
		EnterMarketType = enterMarketType;
	}

	public String getTransferRate() {
		return TransferRate;
	}

	public void setTransferRate(String transferRate) {
		TransferRate = transferRate;
	}

	public int getTradeType() {
		return TradeType;
	}

	public void setTradeType(int tradeType) {
		TradeType = tradeType;
	}

	public int getSpecificationrate() {
		return specificationrate;
	}

	public void setSpecificationrate(int specificationrate) {
		this.specificationrate = specificationrate;
	}

	public String getSpecificationunit() {
		return specificationunit;
	}

	public void setSpecificationunit(String specificationunit) {
		this.specificationunit = specificationunit;
	}
	/**
	 * Lists thirteen fields, none of the prices, TradeRight or the fee item; labels after the
	 * first two have no colon, so a value follows its label directly, as in " this.commodityId5".
	 */
	@Override
	public String toString() {
		String s = " this.agreeUnit:" + agreeUnit;
		String s2 = " this.commodityCode:" + commodityCode;
		String s3 = " this.commodityId" + commodityId;
		String s4 = " this.commodityIdFeeGroupId" +
				commodityIdFeeGroupId ;
		String s5 = " this.commodityName" + commodityName;
		String s6 = " this.commodityRight" + commodityRight;
		String s7 = " this.CommoditySName" +
				CommoditySName;
		String s8 = " this.commodityType" +
				commodityType;
		String s9 = " this.currency" +
				currency;
		String s10 = " this.minQuoteChangeUnit" + minQuoteChangeUnit ;
		String s11 = " this.tradeMode" + tradeMode;
		String s12 = " this.weightRate" + weightRate;
		String s13 = " this.weightUnit" + weightUnit;
		return "Commodity:" + s + s2 + s3 + s4 + s5 + s6 + s7
				+ s8 + s9 + s10 + s11 + s12 + s13;
	}



}
