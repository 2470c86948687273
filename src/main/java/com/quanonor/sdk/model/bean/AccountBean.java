/*
 * Serializable username and password pair kept in the cached account list, where
 * BTSDKModel.saveAccounts matches entries by username.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * 本地保存的账号密码
 */
public class AccountBean implements Serializable {
    /**
     * A fixed serialVersionUID lets account lists cached earlier still deserialize after
     * compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String username;
    public String password;

    public AccountBean(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
