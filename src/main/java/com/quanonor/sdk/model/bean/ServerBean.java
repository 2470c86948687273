/*
 * Server name and opening time; begintime stays text and needs parsing before arithmetic.
 */
package com.quanonor.sdk.model.bean;

/**
 * 开服信息，begintime 为秒
 */
public class ServerBean {
    public String servername;
    public String begintime;

    public String getBegintime() {
        return begintime;
    }
}
