/*
 * Holds one price quote for a goods item, with buy and sell prices, low and high prices and a
 * time, all set and read through plain accessors.
 */
package com.dorlabex.goldtrade.client.info;

public class Quote {
    private int goodId;
    private String goodName;
    private double buyPrice;
    private double sellPrice;
    private long quoteTime;
    private double lowPrice;
    private double highPrice;

    public double getLowPrice() {
        return lowPrice;
    }
    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    /**
     * Accessor names differ from the fields: getGoodid reads goodId and getTime reads quoteTime,
     * so bean tools see the properties goodid, goodname, buyprice, sellprice and time instead of
     * the field names.
     */
    public int getGoodid() {
        return goodId;
    }

    public void setGoodid(int goodid) {
        this.goodId = goodid;
    }

    public String getGoodname() {
        return goodName;
    }

    public void setGoodname(String goodname) {
        this.goodName = goodname;
    }

    public double getBuyprice() {
        return buyPrice;
    }

    public void setBuyprice(double buyprice) {
        this.buyPrice = buyprice;
    }

    public double getSellprice() {
        return sellPrice;
    }

    public void setSellprice(double sellprice) {
        this.sellPrice = sellprice;
    }

    public long getTime() {
        return quoteTime;
    }

    public void setTime(long time) {
        this.quoteTime = time;
    }
}
