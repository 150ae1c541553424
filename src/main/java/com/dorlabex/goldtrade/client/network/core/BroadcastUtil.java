/*
 * Sends app-wide broadcasts that tell other parts of the app about login, logout, news and error
 * events, through one shared instance created lazily. getInstance keeps the Context from its first
 * call; later calls return that same instance and ignore their argument, so every send method uses
 * the first caller's Context. Each method builds an Intent with a fixed action string, adds an
 * extra where it has one, and sends it through that Context.
 */
package com.dorlabex.goldtrade.client.network.core;

import android.content.Context;
import android.content.Intent;

/**
 * Service 发送各类消息类
 *
 */
public class BroadcastUtil {
    private static BroadcastUtil instance;
    /**
     * Set once in the constructor and never replaced, so it must not be null when getInstance
     * first runs, or every send method fails.
     */
    private Context context; //外部Context,从SocketService传进来，用于发广播

    /**
     * 构造函数
     *
     * @param ctx 用于发送广播的上下文
     */
    private BroadcastUtil(Context ctx) {
        this.context = ctx;
    }

    /**
     * 单例模式获取根据上下文获取广播发送实例
     *
     * @param context 上下文
     * @return 广播发送实例
     */
    public static BroadcastUtil getInstance(Context context) {
        if (instance == null)
            instance = new BroadcastUtil(context);
        return instance;
    }

    /**
     * //回调Broadcast，通知登录再次登录成功
     */
    public void loginAgain() {
        Intent intent = new Intent("com.dorlabex.goldtrade.LOGIN_AGAIN");
        context.sendBroadcast(intent);
    }

    /**
     * //回调Broadcast，通知客户端显示新闻
     *
     * @param bcHead 新闻标题
     */
    public void bcBroadcast(String bcHead) {
        Intent intent = new Intent("com.dorlabex.goldtrade.NEWS_RECE");
        // Receivers read the news title under the key "head".
        intent.putExtra("head", bcHead);
        context.sendBroadcast(intent);
    }

    /**
     * 客户端与服务器链接重置，广播通知客户端主动关闭相关socket连接
     */
    public void closeLogout() {
        Intent intent = new Intent("com.dorlabex.goldtrade.CLOSE_LOGOUT");
        context.sendBroadcast(intent);
    }

    /**
     * 客户端与服务器链接重置，广播通知Service报道退出完成自己与服务器链接重置完成的状态
     */
    public void ReportFinishLogout() {
        Intent intent = new Intent("com.dorlabex.goldtrade.REPORT_LOGOUT");
        context.sendBroadcast(intent);
    }

    /**
     * //回调Broadcast，通知客户端从登录界面跳转
     */
    public void logout() {
        Intent intent = new Intent("com.dorlabex.goldtrade.LOGOUT_LOGOUT");
        context.sendBroadcast(intent);
    }

    /**
     * //回调Broadcast，通知客户端显示重新登录
     *
     * @param code 错误码
     */
    public void autoLoginFail(int code) {
        Intent intent = new Intent("com.dorlabex.goldtrade.AUTO_LOGIN_FAIL");
        // Uses the same "errorCode" key as warningNotify, so a receiver can read both codes the
        // same way.
        intent.putExtra("errorCode", code);
        context.sendBroadcast(intent);
    }

    /**
     * //回调Broadcast，通知客户端，服务异常
     *
     * @param code 错误码
     */
    public void warningNotify(int code) {
        Intent intent = new Intent("com.dorlabex.goldtrade.WARNING_NOTIFY");
        intent.putExtra("errorCode", code);
        context.sendBroadcast(intent);
    }
}
