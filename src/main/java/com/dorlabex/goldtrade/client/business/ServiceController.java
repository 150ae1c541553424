/*
 * Contract for turning one received raw packet into a result string.
 */
package com.dorlabex.goldtrade.client.business;

public interface ServiceController
{
    String dispatch(byte[] bytes) throws Exception;
}
