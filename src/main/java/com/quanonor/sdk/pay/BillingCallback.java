/*
 * Single-method callback that carries the requestCode, resultCode and data of an activity result.
 */
package com.quanonor.sdk.pay;

import android.content.Intent;

/**
 * 谷歌支付界面的返回结果(onActivityResult 转发)
 */
public interface BillingCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
