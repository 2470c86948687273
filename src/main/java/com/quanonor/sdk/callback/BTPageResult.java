package com.quanonor.sdk.callback;

import android.content.Intent;

/**
 * 转交 Activity 的 onActivityResult
 */
public interface BTPageResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
