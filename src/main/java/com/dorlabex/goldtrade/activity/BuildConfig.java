package com.dorlabex.goldtrade.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
