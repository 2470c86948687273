package com.quanonor.sdk.model.bean;

/**
 * account_login/、login_by_other_channel/ 接口返回
 */
public class BTLoginBean {
    public String state;
    public String msg;
    public BTUserDHBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public BTUserDHBean getData() {
        return data;
    }
}
