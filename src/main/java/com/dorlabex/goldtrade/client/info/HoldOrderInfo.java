/*
 * Carries the state of one open position as mutable fields with a getter and setter for each:
 * identifiers, opening details, the linked take-profit and stop-loss orders with their prices, and
 * money figures. No method computes or checks a value, so openPrice, holdPositionPrice, margin and
 * floatProfitLoss keep whatever the last setter stored, and any numeric field reads as 0 until it
 * is set.
 */
package com.dorlabex.goldtrade.client.info;

public class HoldOrderInfo {
    /**
     * Position and order identifiers are long while commodityId is int, so moving a value from one
     * kind of id to the other needs a widening or narrowing conversion.
     */
    private long holdPositionId;//持仓ID
    private int commodityId;//品种ID
    private int openType;//头寸来源
    private int orderStatus;//订单状态
    private long switchHoldPositionId;//            转仓单ID
    private int openDirector;//开仓方向
    private double openPrice;//开仓均价
    private int openQuantity;//开仓数量
    /**
     * The value is kept as a raw long with no conversion, so its unit is whatever the caller
     * passed to the setter.
     */
    private long openDate;//开仓时间
    private double holdPositionPrice;//持仓均价
    /**
     * Each take-profit or stop-loss has an order id and a price in separate fields, and setting
     * one leaves the other unchanged, so a caller that replaces the order has to set both.
     */
    private long tpLimitOrderId;//止盈单ID
    private double tpPrice;//止盈价
    private long slLimitOrderId;//止损单ID
    private double slPrice;//止损价
    private double commissionAmount;//开仓手续费
    private double margin;//保证金
    private double floatProfitLoss;//浮动盈亏
    /**
     * The capital first letter makes the field name differ from the bean property, which the
     * accessors below expose as overdueFindFund.
     */
    private double OverdueFindFund;

    public double getOverdueFindFund() {
        return OverdueFindFund;
    }

    public void setOverdueFindFund(double overdueFindFund) {
        // No this is needed because the parameter's lowercase first letter keeps it from shadowing
        // the field.
        OverdueFindFund = overdueFindFund;
    }

    public long getHoldPositionId() {
        return holdPositionId;
    }

    public void setHoldPositionId(long holdPositionId) {
        this.holdPositionId = holdPositionId;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getSwitchHoldPositionId() {
        return switchHoldPositionId;
    }

    public void setSwitchHoldPositionId(long switchHoldPositionId) {
        this.switchHoldPositionId = switchHoldPositionId;
    }

    public int getOpenDirector() {
        return openDirector;
    }

    public void setOpenDirector(int openDirector) {
        this.openDirector = openDirector;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public int getOpenQuantity() {
        return openQuantity;
    }

    public void setOpenQuantity(int openQuantity) {
        this.openQuantity = openQuantity;
    }

    public long getOpenDate() {
        return openDate;
    }

    public void setOpenDate(long openDate) {
        this.openDate = openDate;
    }

    public double getHoldPositionPrice() {
        return holdPositionPrice;
    }

    public void setHoldPositionPrice(double holdPositionPrice) {
        this.holdPositionPrice = holdPositionPrice;
    }

    public long getTpLimitOrderId() {
        return tpLimitOrderId;
    }

    public void setTpLimitOrderId(long tpLimitOrderId) {
        this.tpLimitOrderId = tpLimitOrderId;
    }

    public double getTpPrice() {
        return tpPrice;
    }

    public void setTpPrice(double tpPrice) {
        this.tpPrice = tpPrice;
    }

    public long getSlLimitOrderId() {
        return slLimitOrderId;
    }

    public void setSlLimitOrderId(long slLimitOrderId) {
        this.slLimitOrderId = slLimitOrderId;
    }

    public double getSlPrice() {
        return slPrice;
    }

    public void setSlPrice(double slPrice) {
        this.slPrice = slPrice;
    }

    public double getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(double commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public double getMargin() {
        return margin;
    }

    public void setMargin(double margin) {
        this.margin = margin;
    }

    public double getFloatProfitLoss() {
        return floatProfitLoss;
    }

    public void setFloatProfitLoss(double floatProfitLoss) {
        this.floatProfitLoss = floatProfitLoss;
    }
}
