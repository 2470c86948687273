package com.quanonor.sdk.model.bean;

/**
 * SDK 接口返回的共同部分：state 为 "ok" 时成功，msg 为提示，data 为各接口的数据
 */
public class BTResponseBean<T> {
    public String state;
    public String msg;
    public T data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
