/*
 * Serializable login details of the main account: username, token, tgid and the server-made
 * password for third-party logins. BTSDKModel keeps this object in memory through saveDHInfo.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * 主账号（大号）登录信息
 */
public class BTUserDHBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String username;
    public String token;
    public String tgid;
    public String pwd_auto; // 三方登录时服务端生成的密码

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getTgid() {
        return tgid;
    }

    public String getPwd_auto() {
        return pwd_auto;
    }
}
