package com.quanonor.sdk.model.bean;

/**
 * register/ 接口返回
 */
public class BTRegisterBean extends BTResponseBean<Object> {
}
