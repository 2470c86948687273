package com.quanonor.sdk.model.bean;

/**
 * creat_xh/ 接口返回，data 为新建的小号
 */
public class BTCreateXHBean {
    public String state;
    public String msg;
    public BTUserXHListBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public BTUserXHListBean getData() {
        return data;
    }
}
