/*
 * Turns every received intent into a parameterless receivedBroadcast call on the listener given at
 * construction. It never looks at the intent's action or extras, so which broadcasts arrive
 * depends only on how it is registered.
 */
package com.quanonor.sdk.pay.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收商店的 "com.android.vending.billing.PURCHASES_UPDATED" 广播(购买在别处发生了变化)
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed and makes the receiver a no-op.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
