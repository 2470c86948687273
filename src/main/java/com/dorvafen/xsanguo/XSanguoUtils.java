/*
 * Static helpers for the Unity side. They build a JSON config string from SDK metadata, the
 * package version, a saved preference and free external storage, and copy assets to disk with
 * progress messages sent back to a Unity object. They also cover clipboard and keyboard queries,
 * logging gated by a flag, and an MD5 fingerprint of the signing certificate. Every method that
 * touches activity needs that static field set first, and nothing in this class assigns it.
 */
package com.dorvafen.xsanguo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class XSanguoUtils {
	public static UnityPlayerActivity activity;
	/**
	 * Copied once when the class initializes, so a later change to the SDK's flag never reaches
	 * error or i.
	 */
	public static boolean log_enable = UniSDK.getInstance().log_enable;
	static int size = 0;
	/**
	 * Metadata entries go in first under their own keys, then "Version", "hascopy" and
	 * "availableSd". The last two are added only when the metadata lacks a "firstRun" or
	 * "availableSd" key, so a metadata "availableSd" wins over the measured one. A failed lookup
	 * or put just leaves that key out.
	 */
	public static String GetConfigData(){
		JSONObject json = new JSONObject();
		Bundle metadata = UniSDK.getInstance().getMetaData();
		for(String key : metadata.keySet()){
			try {
				json.put(key, metadata.get(key));
			} catch (JSONException e) {
				
			}
		}
		try {
			String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			try {
				json.put("Version", versionName);
			} catch (JSONException e) {
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		if(!json.has("firstRun")){
			SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
			boolean hasCopy = preferences.getBoolean("copy", false);
			try {
				json.put("hascopy", hasCopy);
			} catch (JSONException e) {
				error(e.toString());
			}
		}
		if(!json.has("availableSd")){
			try {
				long size = getAvailableExternalMemorySize();
				error("sd availavle size="+size);
				json.put("availableSd",size);
			} catch (JSONException e) {
				error(e.toString());
			}
		}
		return json.toString();
	}
	
	public static boolean externalMemoryAvailable() {
	    return android.os.Environment.getExternalStorageState().equals(
	        android.os.Environment.MEDIA_MOUNTED);
	}
	public static String GetSdkChannelId(){
		return String.valueOf(UniSDK.getInstance().getSDKChannel());
	}
	public static long getAvailableExternalMemorySize() {
	    if (externalMemoryAvailable()) {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        // Free bytes are free blocks times block size; e.g. 1,000 blocks of 4,096 bytes give
	        // 4,096,000.
	        return availableBlocks * blockSize;
	    } else {
	        return 0;
	    }
	}
	public static void copyToClipBoard(String text){
		SDKTools.copyToClipBoard(activity, text);
	}
	/**
	 * Runs on a new thread and returns at once, so results arrive only through UnitySendMessage to
	 * callbackObj. "OnCopyBytes" follows each chunk, "FileExported" carries the file name at the
	 * end, and "OnError" carries the exception message.
	 */
	public static void copyAssetFile(final String path,final String filename,final String callbackObj){
		new Thread(){
			public void run() {
				try{
					File file = new File(path +"/"+ filename);
					file.createNewFile();
					
					try (InputStream is = activity.getAssets().open(filename);
							FileOutputStream fos = new FileOutputStream(file)) {
						int read = 0;
						// 2 MiB buffer (2,097,152 bytes); each OnCopyBytes message carries that
						// chunk's byte count as text, not a running total.
						byte[] bufferArray = new byte[1024*1024*2];
						while((read=is.read(bufferArray)) != -1){
							fos.write(bufferArray,0,read);
							UnityPlayer.UnitySendMessage(callbackObj, "OnCopyBytes", read+"");
						}
					}
					// Sent after the try-with-resources block has closed both streams.
					UnityPlayer.UnitySendMessage(callbackObj, "FileExported",filename);
				}catch(IOException e){
					UnityPlayer.UnitySendMessage(callbackObj, "OnError",e.getMessage());
				}
			};
		}.start();
	}
	public static byte[] getAssetData(String filename){
		byte[] buffer = null;
		InputStream in;
		try {
			in = activity.getAssets().open(filename);
			buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
		} catch (IOException e) {
			return null;
		}
	
		return buffer;
	}
	
	public static final String LOG_STRING = "xsanguo";
	public static void error(String str){
		if(log_enable)
			Log.e(LOG_STRING, str);
	}
	public static void i(String str){
		if(log_enable)
			Log.i(LOG_STRING, str);
	}
	
	public static String GetSystemKeyboard(){
		return SDKTools.getSystemKeyboard(activity);
	}
	/**
	 * Hashes the encoded first signing certificate, not the package file, and returns 32 lowercase
	 * hex digits. Any failure is printed and yields an empty string.
	 */
	public static String getApkMD5() {
        try {

            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_SIGNATURES);

            byte[] certBuff = packageInfo.signatures[0].toByteArray();
            InputStream is = new ByteArrayInputStream(certBuff);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf
                    .generateCertificate(is);

            byte[] certBytes = cert.getEncoded();

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(certBytes);
            String md5 = hexify(digest.digest());
            Log.d("UniSDK", "The md5 of the keystore is " + md5);
            return md5;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Two characters per byte, high nibble first; e.g. 0xA7 gives "a" from (0xA7 & 0xf0) >> 4 =
     * 10, then "7" from 0x07. Masking after the byte widens to int keeps negative bytes in 0..15.
     */
    private static String hexify(byte bytes[]) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};

        StringBuffer buff = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {

            buff.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            buff.append(hexDigits[bytes[i] & 0x0f]);
        }

        return buff.toString();
    }
}
