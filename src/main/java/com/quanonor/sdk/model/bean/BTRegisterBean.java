package com.quanonor.sdk.model.bean;

/**
 * register/ 接口返回
 */
public class BTRegisterBean {
    public String state;
    public String msg;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }
}
