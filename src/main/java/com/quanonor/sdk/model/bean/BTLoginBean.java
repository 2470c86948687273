package com.quanonor.sdk.model.bean;

/**
 * account_login/、login_by_other_channel/ 接口返回
 */
public class BTLoginBean extends BTResponseBean<BTUserDHBean> {
}
