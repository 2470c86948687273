package com.quanonor.sdk.model.bean;

/**
 * creat_xh/ 接口返回，data 为新建的小号
 */
public class BTCreateXHBean extends BTResponseBean<BTUserXHListBean> {
}
