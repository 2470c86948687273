/*
 * Typed gameinfo response. Its DataBean fields are plain strings and a list, and what they mean is
 * decided in BTSDKModel.setFloatData, not here.
 */
package com.quanonor.sdk.model.bean;

import java.util.ArrayList;

/**
 * gameinfo/ 接口返回：浮标用的礼包、开服、充值返利和推广app
 */
public class BtListBean extends BTResponseBean<BtListBean.DataBean> {
    public static class DataBean {
        public CardBean card; // 礼包，没有时为空
        public ArrayList<ServerBean> server_list; // 开服信息
        /**
         * Compared as exact text, so values such as "01" or "true" do not switch it on.
         */
        public String recharge_back; // "1" 打开充值返利
        public String game_fuli; // 充值返利说明（html）
        public String app_url; // 推广app下载地址

        public CardBean getCard() {
            return card;
        }

        public ArrayList<ServerBean> getServer_list() {
            return server_list;
        }

        public String getRecharge_back() {
            return recharge_back;
        }

        public String getGame_fuli() {
            return game_fuli;
        }

        public String getApp_url() {
            return app_url;
        }
    }
}
