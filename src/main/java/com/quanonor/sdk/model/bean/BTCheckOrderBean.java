/*
 * Response type whose data holds pay_status as a string, so checks against 1, 2 or 3 must compare
 * text.
 */
package com.quanonor.sdk.model.bean;

/**
 * paydo_v2/ 接口返回，pay_status：1、2 成功，3 处理中
 */
public class BTCheckOrderBean extends BTResponseBean<BTCheckOrderBean.DataBean> {
    public static class DataBean {
        public String pay_status;

        public String getPay_status() {
            return pay_status;
        }
    }
}
