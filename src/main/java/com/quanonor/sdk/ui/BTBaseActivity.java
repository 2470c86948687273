package com.quanonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonor.sdk.R;

/**
 * Base screen: the subclass supplies the layout id through getLayoutId and wires its views in
 * initViews.
 */
abstract class BTBaseActivity extends Activity {
    private TextView tvMsg;
    private LinearLayout llLoading;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, and initViews runs after it so
        // subclasses can look up their views.
        setContentView(getLayoutId());
        try {
            tvMsg = findViewById(R.id.sdk_dlg_tv_load_dialog);
            llLoading = findViewById(R.id.sdkLayerLoadingContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }


    /**
     * Posted to the UI thread, so it can be called from any thread. Views that were not found are
     * skipped.
     */
    public void showLoading(final String message) {
        runOnUiThread(() -> {
            if (tvMsg != null) {
                tvMsg.setText(message);
            }
            if (llLoading != null) {
                llLoading.setVisibility(View.VISIBLE);
            }
        });
    }


    public void hideLoading() {
        runOnUiThread(() -> {
            if (llLoading != null) {
                llLoading.setVisibility(View.GONE);
            }
        });
    }

    private String getStr(int id) {
        String res = getResources().getString(id);
        // Turns an empty resource string into "" so callers never get null.
        return TextUtils.isEmpty(res) ? "" : res;
    }

    /**
     * 给activity设置布局
     *
     * @return 布局ID
     */
    abstract int getLayoutId();

    /**
     * 给activity提供一个自定义空间
     */
    abstract void initViews();
}
