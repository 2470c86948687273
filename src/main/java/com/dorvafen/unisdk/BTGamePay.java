/*
 * Implements the UniSDK pay interface by forwarding each request to the shared BTGameSDK instance,
 * ignoring the activity argument.
 */
package com.dorvafen.unisdk;

import android.app.Activity;

public class BTGamePay implements IPay {
    public BTGamePay(Activity activity) {
    }

    @Override
    public void pay(PayParams params) {
        BTGameSDK.getInstance().pay(params);
    }

}
