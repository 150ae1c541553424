/*
 * Holds one server entry (an id, a name, an address string and a port) as mutable fields with
 * getters and setters.
 */
package com.dorlabex.goldtrade.client.info;

public class NetConfig
{
    private int id;
    private String svrname;
    private String svrip;
    /**
     * Any int is accepted, since no setter checks the 0 to 65535 port range, and svrip stays null
     * until it is set.
     */
    private int svrport;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getSvrname() {
        return svrname;
    }
    public void setSvrname(String svrname) {
        this.svrname = svrname;
    }
    public String getSvrip() {
        return svrip;
    }
    public void setSvrip(String svrip) {
        this.svrip = svrip;
    }
    public int getSvrport() {
        return svrport;
    }
    public void setSvrport(int svrport) {
        this.svrport = svrport;
    }

}
