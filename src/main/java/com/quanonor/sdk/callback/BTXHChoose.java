/*
 * Called with the sub-account list entry the user picked.
 */
package com.quanonor.sdk.callback;

import com.quanonor.sdk.model.bean.BTUserXHListBean;

/**
 * 选择小号
 */
public interface BTXHChoose {
    void onXhChoose(BTUserXHListBean bean);
}
