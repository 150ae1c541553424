/*
 * Keeps the logged-in user's identity, account and session numbers in class-wide storage that is
 * reached through instance getters and setters.
 */
package com.dorlabex.goldtrade.client.info;

/**
 * All fields are static, so every instance shares the same logged-in user data.
 */
public class UserInfo {
    /**
     * Because these fields are static, they outlive any instance, and creating a new UserInfo does
     * not reset them; they change only when a setter overwrites them.
     */
    private static int customerId;
    private static String customerName;
    private static int userType;
    private static int loginid;
    private static String account;
    private static String pwd;
    private static int userid;
    private static int memberid;
    private static int trademode;
    private static int time;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        // Here this.userType resolves to the static field, so a setter called through one instance
        // changes what the getters of all other instances return, and the remaining setters work
        // the same way.
        this.userType = userType;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getTrademode() {
        return trademode;
    }

    public void setTrademode(int trademode) {
        this.trademode = trademode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * getCustomerId returns 0 and getCustomerName returns null until they are set, like the other
     * int and String fields.
     */
    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
