/*
 * Notice data from init. jump_type is a real boolean, while the other three fields are strings.
 */
package com.quanonor.sdk.model.bean;

/**
 * 公告内容
 */
public class PageDataBean {
    public String title;
    public String content;
    public boolean jump_type; // 是否显示跳转按钮
    public String jump_url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isJump_type() {
        return jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }
}
