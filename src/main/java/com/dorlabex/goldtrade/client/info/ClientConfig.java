/*
 * Holds ConfigParam entries in a HashMap keyed by integer, with a trade mode.
 */
package com.dorlabex.goldtrade.client.info;

import java.util.HashMap;

public class ClientConfig {
    public HashMap<Integer, ConfigParam> parmMap = new HashMap<Integer, ConfigParam>();
    public int tradeMode;
}
