package com.quanonor.sdk.model.bean;

/**
 * pay_v2/ 接口返回，data.out_trade_no 为订单号
 */
public class BTOrderBean {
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
        public String out_trade_no;
    }
}
