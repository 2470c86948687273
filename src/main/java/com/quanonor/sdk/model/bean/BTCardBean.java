/*
 * Response type whose data holds a single card string; state and message come from BTResponseBean.
 */
package com.quanonor.sdk.model.bean;

/**
 * getcard/ 接口返回，data.card 为礼包码
 */
public class BTCardBean extends BTResponseBean<BTCardBean.DataBean> {
    public static class DataBean {
        public String card;

        public String getCard() {
            return card;
        }
    }
}
