/*
 * One sub-account list entry, serializable so that BTSDKModel can persist whole lists in
 * BTSDKCache. All eight fields are strings set through the constructor, and the times stay as
 * server text. Only username and xh_showname have getters.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * 小号列表的一项
 */
public class BTUserXHListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bound_gameid;
    public String lastlogintime;
    public String parent_uid;
    public String regtime;
    public String tgid;
    public String username;
    public String xh_showname;
    public String uid;

    /**
     * Every parameter is a String, so swapping two arguments still compiles but stores the wrong
     * values; keep the order.
     */
    public BTUserXHListBean(String bound_gameid, String lastlogintime, String parent_uid, String regtime,
                            String tgid, String username, String xh_showname, String uid) {
        this.bound_gameid = bound_gameid;
        this.lastlogintime = lastlogintime;
        this.parent_uid = parent_uid;
        this.regtime = regtime;
        this.tgid = tgid;
        this.username = username;
        this.xh_showname = xh_showname;
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getXh_showname() {
        return xh_showname;
    }
}
