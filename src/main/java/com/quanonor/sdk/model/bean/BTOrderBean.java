/*
 * Response type whose data carries only the order number, as a public string with no getter.
 */
package com.quanonor.sdk.model.bean;

/**
 * pay_v2/ 接口返回，data.out_trade_no 为订单号
 */
public class BTOrderBean extends BTResponseBean<BTOrderBean.DataBean> {
    public static class DataBean {
        public String out_trade_no;
    }
}
