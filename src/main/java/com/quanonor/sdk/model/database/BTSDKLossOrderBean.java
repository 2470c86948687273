/*
 * Plain row holder for an id, a username, a purchase signature and the purchase JSON. All four are
 * filled through the constructor and stay public and mutable.
 */
package com.quanonor.sdk.model.database;

/**
 * loss 表的一行: 记录下来的丢单(谷歌购买的签名和数据)
 */
public class BTSDKLossOrderBean {
    public int id;
    public String username;
    public String signature;
    public String json;

    public BTSDKLossOrderBean(int id, String username, String signature, String json) {
        this.id = id;
        this.username = username;
        this.signature = signature;
        this.json = json;
    }
}
