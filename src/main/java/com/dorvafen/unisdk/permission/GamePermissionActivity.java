/*
 * Serves as a launch screen that asks for phone-state and storage permissions, then hands off to
 * the game's main activity. On Android 6.0 and later the request goes through PermissionGen, and
 * its result comes back via onRequestPermissionsResult and is handed to PermissionGen; the success
 * and failure handlers carry the same request code as the request. Success, older versions and a
 * request that throws all call startNextActivity, while a refusal opens the app settings page
 * instead.
 */
package com.dorvafen.unisdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * SplashActivity which will request permissions automatically.
 * <br>自动申请权限的SplashActivity
 */
public class GamePermissionActivity extends Activity{
    private static final int CODE_SPLASH_PERMISSION = 1000024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission prompts exist only from API 23 (M); earlier versions grant manifest
        // permissions at install, so no request is needed there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions();
        }else{
            startNextActivity();
        }
    }

    private void requestPermissions(){
        try{
            PermissionGen
                    .with(this)
                    .addRequestCode(CODE_SPLASH_PERMISSION)
                    .permissions(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
        }catch(Exception e){
            // If the request cannot even be made, the game still starts rather than leaving the
            // user on this screen.
            startNextActivity();
            Log.e("UniSDK", "auto request permission failed. exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    // Launches the game's main activity and closes this one.
    private void startNextActivity() {
        Class target;
        try {
            target = Class.forName("com.dorvafen.xsanguo.MainActivity");
            startActivity(new Intent(this, target));
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally so this screen closes even when the target class cannot be loaded or
            // started.
            finish();
        }
    }

    @PermissionSuccess(requestCode = CODE_SPLASH_PERMISSION)
    public void permissionReqSuccess(){
        startNextActivity();
    }

    // Opens the app's settings page so the user can grant the permissions manually.
    @PermissionFail(requestCode = CODE_SPLASH_PERMISSION)
    public void permissionReqFailed(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:"+getPackageName()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
