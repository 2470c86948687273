/*
 * Shows the notice page from the SDK init data: a title, content text, and a button that opens the
 * jump URL in an app that handles ACTION_VIEW. Empty content closes the screen at once, and the
 * button appears only when jump_type is set and the URL is non-empty.
 */
package com.quanonor.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.PageDataBean;

public class BTNoticeActivity extends BTBaseActivity {

    @Override
    int getLayoutId() {
        return R.layout.bt_activity_browser;
    }

    @Override
    void initViews() {
        Button btnSdkLink = findViewById(R.id.btnSdkLink);
        TextView sdkTextNotice = findViewById(R.id.sdkTextNotice);
        TextView sdkTvTitleBrowser = findViewById(R.id.sdkTvTitleBrowser);
        TextView sdkTvCancelBrowser = findViewById(R.id.sdkTvCancelBrowser);
        sdkTvCancelBrowser.setOnClickListener(v -> finish());
        // The page data must be non-null; the title is set even when the screen finishes right
        // after for lack of content.
        PageDataBean pageData = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        sdkTvTitleBrowser.setText(pageData.getTitle());
        if (TextUtils.isEmpty(pageData.getContent())) {
            finish();
        } else {
            sdkTextNotice.setText(pageData.getContent());
            if (pageData.isJump_type() && !TextUtils.isEmpty(pageData.getJump_url())) {
                btnSdkLink.setVisibility(View.VISIBLE);
                btnSdkLink.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The URL is read again from the same bean when the button is clicked.
                    intent.setData(Uri.parse(pageData.getJump_url()));
                    startActivity(intent);
                });
            } else {
                btnSdkLink.setVisibility(View.GONE);
            }
        }

    }
}
