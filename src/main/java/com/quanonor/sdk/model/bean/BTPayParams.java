/*
 * Mutable holder for the role and server fields the game passes into payment, plus a pass-through
 * extendsinfo string. Every field starts null and nothing here validates them, so a caller that
 * skips a setter gets null back from the matching getter.
 */
package com.quanonor.sdk.model.bean;

/**
 * 游戏传入的支付参数
 */
public class BTPayParams {
    private String extendsinfo; // 透传参数
    private String role_id;
    private String role_name;
    private String serverid;
    private String servername;

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }
}
