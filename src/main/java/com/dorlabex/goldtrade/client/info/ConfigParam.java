/*
 * One market parameter: a description, a numeric value and an integer type code.
 */
package com.dorlabex.goldtrade.client.info;

public class ConfigParam {
    public String desc;
    public double marketParamValue;
    public int marketParamType;

}
