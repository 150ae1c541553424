/*
 * Holds one pending limit order as mutable fields, each with a plain getter and setter that
 * neither converts nor validates, and any unset number reads as 0. The prices, quantity and frozen
 * margin sit side by side with no link between them, so tpPrice and slPrice are never checked
 * against orderPrice or openDirector.
 */
package com.dorlabex.goldtrade.client.info;

public class LimitOrderInfo {
    private long limitOrderId;
    private int commodityId;
    private int limitType;
    private int orderType;
    private int openDirector;
    private double orderPrice;
    private double tpPrice;
    private double slPrice;
    private int openQuantity;
    /**
     * Callers set this directly; nothing here recomputes it when openQuantity or orderPrice
     * changes.
     */
    private double freezeMargin;
    /**
     * createDate and updateDate are independent longs: setting one leaves the other unchanged, and
     * no order between them is enforced.
     */
    private long createDate;
    /**
     * This is a long although the other type codes in this class are int, so its getter and setter
     * take and return long.
     */
    private long expireType;
    private long updateDate;

    public double getFreezeMargin() {
        return freezeMargin;
    }

    public void setFreezeMargin(double freezeMargin) {
        this.freezeMargin = freezeMargin;
    }

    public long getLimitOrderId() {
        return limitOrderId;
    }

    public void setLimitOrderId(long limitOrderId) {
        this.limitOrderId = limitOrderId;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOpenDirector() {
        return openDirector;
    }

    public void setOpenDirector(int openDirector) {
        this.openDirector = openDirector;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getTpPrice() {
        return tpPrice;
    }

    public void setTpPrice(double tpPrice) {
        this.tpPrice = tpPrice;
    }

    public double getSlPrice() {
        return slPrice;
    }

    public void setSlPrice(double slPrice) {
        this.slPrice = slPrice;
    }

    public int getOpenQuantity() {
        return openQuantity;
    }

    public void setOpenQuantity(int openQuantity) {
        this.openQuantity = openQuantity;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getExpireType() {
        return expireType;
    }

    public void setExpireType(long expireType) {
        this.expireType = expireType;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
}
