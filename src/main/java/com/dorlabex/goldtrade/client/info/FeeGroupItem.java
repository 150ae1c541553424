/*
 * Holds one fee rule for a commodity as mutable fields with getters and setters, plus int
 * constants for the codes that chargeType, feeType and feeSubType may hold. No method checks a
 * code or links value to chargeType, so the object keeps whatever a caller sets, and every field
 * is zero until then.
 */
package com.dorlabex.goldtrade.client.info;

/**
 * @Description 品种费用对象
 */
public class FeeGroupItem {
  private int commodityId;  //品种ID
  private int commodityFeeId;  //费用ID
  private int chargeType;  //收费方式 1 - 按比例.  2 - 按手.  3 - 按点差.  4 - 按固定费用
  private int collectType;  //收费区间
  private int feeType;  //费用类型
  private int feeSubType;  //子费用类型 10 - 买方/止盈.  11 - 卖方/止损.
  /**
   * The field is a double whatever the charge type, so a whole count such as 3 lots reads back as
   * 3.0.
   */
  private double value;  //数值 对应价格/比例/契约数量/点数.
  private int effectStatus;  //生效状态
  
  /**
   * Several constants share the numbers 10, 11 or 14, so a field compared to one of them also
   * matches every other constant with the same number.
   */
  public static final int FeeType_Limit_Stop_Profit = 10;  //止盈费用
  public static final int FeeType_Limit_Stop_Loss = 11;  //止损费用
  public static final int FeeType_Limit_Spread_Open = 14;  //开仓点差费用
  public static final int FeeType_Trade_Fee = 11;  //交易费用
  public static final int FeeType_Trade_Fee_FeeSubType_Fee = 10;  //固定费用
  public static final int FeeType_Late_Fee_Buy = 10;  //买方延期费用
  public static final int FeeType_Late_Fee_Sell = 11;  //卖方延期费用
  public static final int FeeType_Delivery_Fee_FeeSubType_Buyer = 10;  //买方提货费用
  public static final int FeeType_Delivery_Fee_FeeSubType_Seller = 11;  //卖方提货费用
  public static final int FeeType_Cash_Deposit_Employ = 10;  //开仓时支付保证金
  public static final int FeeType_Cash_Deposit_Freeze = 14;  //持仓时冻结保证金

  public static final int FeeType_Limit_Spread = 14; //挂单点差

  /**
   * These are the codes 1 to 4 for chargeType; the field's default of 0 matches none of them until
   * setChargeType runs.
   */
  public static final int ChargeType_Per = 1;  //按比例计算
  public static final int ChargeType_Times = 2;  //按手数计算
  public static final int ChargeType_Spread = 3;  //按点差计算
  public static final int ChargeType_Fixed = 4;  //按固定费用计算

  public static final int Trade_Limit = 16; //下单手数限制
  public static final int Trade_Limit_MAX = 10; //最大可下单手数
  public static final int Trade_Limit_MIN = 11; //最小可下单手数

  /**
   * The numbers 12, 13 and 15 each appear only once in this class, so unlike 10, 11 and 14 each
   * names a single constant.
   */
  public static final int FeeType_Cash_Deposit = 15;  //保证金
  public static final int FeeType_Late_Fee = 13;//延期费
  public static final int FeeType_Delivery_Fee = 12;//交割费

  public int getCommodityId() {
    return commodityId;
  }

  public void setCommodityId(int commodityId) {
    this.commodityId = commodityId;
  }

  public int getCommodityFeeId() {
    return commodityFeeId;
  }

  public void setCommodityFeeId(int commodityFeeId) {
    this.commodityFeeId = commodityFeeId;
  }

  public int getChargeType() {
    return chargeType;
  }

  public void setChargeType(int chargeType) {
    this.chargeType = chargeType;
  }

  public int getCollectType() {
    return collectType;
  }

  public void setCollectType(int collectType) {
    this.collectType = collectType;
  }

  public int getFeeType() {
    return feeType;
  }

  public void setFeeType(int feeType) {
    this.feeType = feeType;
  }

  public int getFeeSubType() {
    return feeSubType;
  }

  public void setFeeSubType(int feeSubType) {
    this.feeSubType = feeSubType;
  }

  public double getValue() {
    return value;
  }

  /**
   * Nothing here rejects a negative or NaN value or checks it against chargeType.
   */
  public void setValue(double value) {
    this.value = value;
  }

  public int getEffectStatus() {
    return effectStatus;
  }

  public void setEffectStatus(int effectStatus) {
    this.effectStatus = effectStatus;
  }
}
