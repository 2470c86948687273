/*
 * Starts the SDK and its third-party analytics and attribution libraries through one static entry
 * point, init, which is given the Application. init first prepares BTSDKModel, because later steps
 * read the app back from it to load manifest meta-data. It then logs signing key hashes, starts
 * the Facebook SDK, sets up Adjust from string resources, starts Firebase, and builds a Google
 * Analytics tracker. After that it logs an activation event, calls BTSDKNetWorkUtils.poolDomains
 * and BTSdkAppModel.deleteApk, and stores the device check result. The tracker lives in a static
 * field that getTracker returns.
 */
package com.quanonor.sdk.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.model.BTSDKAdjustModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.utils.BTDeviceUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description:用于初始化
 */
public class BTSDKApplicationAgent {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Tracker mTracker;

    public static void init(Application application) {
        BTSDKMainHandler.getInstance().post(() -> {
        });
        // This must run before the meta-data lookup below, which gets the Application back through
        // BTSDKModel.getApp().
        BTSDKModel.getInstance().init(application);
        logFacebookKeyHashes(application);
        FacebookSdk.sdkInitialize(application);
        adjustInit(application);
        FirebaseApp.initializeApp(application);
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);

        try {
            // Reads the application's manifest meta-data. The tracker id comes from the
            // "default_track_id" entry.
            Bundle data = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA).metaData;
            String trackId = data.getString("default_track_id");
            mTracker = googleAnalytics.newTracker(trackId);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BTSDKEventModel.getInstance().logActivateEvent();
        BTSDKNetWorkUtils.poolDomains(0);
        BTSdkAppModel.getInstance().deleteApk();
        // checkIsNotRealPhone is true for a suspected emulator, so the model stores the inverse as
        // "is mobile".
        boolean isEmulator = BTDeviceUtils.checkIsNotRealPhone();
        BTSDKModel.getInstance().setIsMobile(!isEmulator);
    }

    /**
     * Logs one Base64 SHA digest for each signing certificate of the installed package, at error
     * level under the tag "KeyHash:". Both lookup failures are ignored, so init carries on either
     * way.
     */
    private static void logFacebookKeyHashes(Application context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }


    /**
     * Configures Adjust from three string resources found by name. An empty or missing app token
     * marks BTSDKAdjustModel closed and skips all Adjust setup. The two event tokens are stored as
     * read, even when empty.
     */
    private static void adjustInit(Application context) {
        String appToken = getStringByName(context, "sdk_adjust_app_token");
        String tokenRegister = getStringByName(context, "sdk_adjust_event_register");
        String tokenPurchase = getStringByName(context, "sdk_adjust_event_purchase");

        if (TextUtils.isEmpty(appToken)) {
            BTSDKAdjustModel.getInstance().setOpen(false);
            return;
        }
        BTSDKAdjustModel.getInstance().setOpen(true);
        BTSDKAdjustModel.getInstance().setEventRegisterToken(tokenRegister);
        BTSDKAdjustModel.getInstance().setEventPurchaseToken(tokenPurchase);

        // Adjust runs in the production environment with verbose logging, and attribution changes
        // are only logged.
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(attribution -> {
            Log.e("Adjust", attribution.toString());
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Adjust needs onResume and onPause for each activity; the callbacks registered here
        // provide them.
        context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The Google ad id arrives asynchronously and is stored only when non-empty. The Adjust id
        // below is read at once and is also stored only when non-empty.
        Adjust.getGoogleAdId(context, value -> {
            if (!TextUtils.isEmpty(value)) {
                BTSDKModel.getInstance().setGoogle_ad_id(value);
            }
        });

        String adid = Adjust.getAdid();
        if (!TextUtils.isEmpty(adid)) {
            BTSDKModel.getInstance().setAdjust_id(adid);
        }
    }

    /**
     * Of the lifecycle events, only paused and resumed are forwarded, to Adjust; the others do
     * nothing.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Returns null until init has built the tracker.
     */
    public static Tracker getTracker() {
        return mTracker;
    }


    /**
     * Looks up a string resource by name. For a missing name, getIdentifier returns 0 and
     * getString(0) throws, so the result is "" rather than an exception.
     */
    private static String getStringByName(Context context, String name) {
        try {
            int resID = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return context.getResources().getString(resID);
        } catch (Exception e) {
            return "";
        }
    }

}
