package com.quanonor.sdk.model.bean;

/**
 * getcard/ 接口返回，data.card 为礼包码
 */
public class BTCardBean {
    public String state;
    public String msg;
    public DataBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String card;

        public String getCard() {
            return card;
        }
    }
}
