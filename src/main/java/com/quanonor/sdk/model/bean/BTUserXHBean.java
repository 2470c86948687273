/*
 * Serializable username, token and uid of the sub-account used to enter the game. They are set
 * through the constructor and stored by BTSDKModel.saveXHInfo.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * 进入游戏的小号登录信息
 */
public class BTUserXHBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String username;
    public String token;
    public String uid;

    public BTUserXHBean(String username, String token, String uid) {
        this.username = username;
        this.token = token;
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
