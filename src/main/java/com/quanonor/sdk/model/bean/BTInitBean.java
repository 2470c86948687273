/*
 * Typed response of init. Its DataBean carries the products, the notice, the game info and the
 * Facebook page link, and BTSDKModel keeps it through setInitDataBean.
 */
package com.quanonor.sdk.model.bean;

import java.util.ArrayList;

/**
 * init/ 接口返回
 */
public class BTInitBean extends BTResponseBean<BTInitBean.DataBean> {
    public static class DataBean {
        public ArrayList<BTProductBean> product_arr; // 商品列表
        public PageDataBean page_data; // 公告
        public GameinfoBean gameinfo; // 游戏信息（版本）
        public String fb_url; // Facebook 粉丝页

        public ArrayList<BTProductBean> getProduct_arr() {
            return product_arr;
        }

        public PageDataBean getPage_data() {
            return page_data;
        }

        public GameinfoBean getGameinfo() {
            return gameinfo;
        }

        public String getFb_url() {
            return fb_url;
        }
    }

    public static class GameinfoBean {
        /**
         * Kept as a string, so comparing it with an int versionCode needs parsing, and a null or
         * non-numeric value must be handled by the caller.
         */
        public String andsvscode_google; // 谷歌版最新 versionCode

        public String getAndsvscode_google() {
            return andsvscode_google;
        }
    }
}
