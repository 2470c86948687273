// Stand-in for the Adjust SDK's OnDeviceIdsRead: receives the Google advertising id (or null).
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
