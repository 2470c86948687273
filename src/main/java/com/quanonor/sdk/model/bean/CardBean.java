/*
 * Gift card with id, name and content strings. A null or empty cardid makes
 * BTSDKModel.setFloatData treat the whole card as absent.
 */
package com.quanonor.sdk.model.bean;

/**
 * 礼包
 */
public class CardBean {
    public String cardid;
    public String cardname;
    public String cardcontent;

    public String getCardid() {
        return cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardcontent() {
        return cardcontent;
    }
}
