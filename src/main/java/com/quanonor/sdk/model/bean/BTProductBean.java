/*
 * One product entry from init. price_usd is kept as a string, so whoever uses it must parse it
 * before doing arithmetic.
 */
package com.quanonor.sdk.model.bean;

/**
 * 商品：id 为服务端商品 id，sku_id 为谷歌商品 id
 */
public class BTProductBean {
    public String id;
    public String sku_id;
    public String price_usd;

    public String getId() {
        return id;
    }

    public String getSku_id() {
        return sku_id;
    }

    public String getPrice_usd() {
        return price_usd;
    }
}
