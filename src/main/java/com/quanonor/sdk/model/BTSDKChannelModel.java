/*
 * Eagerly created singleton holding one channel string. It stays null until setChannel is called,
 * and nothing checks the value.
 */
package com.quanonor.sdk.model;

/**
 * 推广渠道（tgid）
 */
public class BTSDKChannelModel {
    private static final BTSDKChannelModel ourInstance = new BTSDKChannelModel();

    private String mChannel;

    public static BTSDKChannelModel getInstance() {
        return ourInstance;
    }

    private BTSDKChannelModel() {
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }
}
