/*
 * Posts a version-check request to the SDK's configured URL and hands IYhtResponseListener either
 * a YhtResponse or a failure message. buildParams supplies fixed fields, SDK ids and an encoded
 * device block. parseResponse turns the JSON reply into the YhtResponse that VersionCheck acts on.
 */
package com.dorvafen.xsanguo.task;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.tools.Base64;
import com.dorvafen.unisdk.tools.UniHttpListener;
import com.dorvafen.unisdk.tools.UniHttpTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YhtService {

	public static void submit(final Activity context,
			final IYhtResponseListener callback) {
		try {
			List<NameValuePair> postParams = buildParams();
			UniHttpTask task = new UniHttpTask(context);
			// A null body, a JSON error and a cancel all end in onYhtFailed; the JSON error has
			// its own message.
			task.doPost(UniSDK.getInstance().getYhtUrl(), postParams,
					new UniHttpListener() {

						@Override
						public void onResponse(String result) {
							Log.e("UniSDK",
									"Yht Service type 29 Response :: " + result);
							try {
								YhtResponse rsp = parseResponse(result);
								if (rsp == null) {
									callback.onYhtFailed("\u7248\u672c\u68c0\u67e5\u5931\u8d25");
								} else {
									callback.onYhtResponse(rsp);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								callback.onYhtFailed("\u89e3\u6790\u6570\u636e\u5f02\u5e38");
							}

						}

						@Override
						public void onCancelled() {
							callback.onYhtFailed("\u7248\u672c\u68c0\u67e5\u5931\u8d25");
						}
					});
		} catch (final Exception e) {
			callback.onYhtFailed("\u7248\u672c\u68c0\u67e5\u5931\u8d25");
			e.printStackTrace();
		}
	}

	/**
	 * status, message and isupdate must be present or a JSONException is thrown. updateurl is read
	 * only when isupdate is non-zero and is otherwise "".
	 */
	private static YhtResponse parseResponse(String result)
			throws JSONException {
		if (result == null)
			return null;

		JSONObject jsonData = new JSONObject(result);
		int status = jsonData.getInt("status");
		String message = jsonData.getString("message");
		int isUpdate = jsonData.getInt("isupdate");
		String updateUrl = "";
		if (isUpdate != 0)
			updateUrl = jsonData.getString("updateurl");
		YhtResponse rsp = new YhtResponse();
		rsp.setStatus(status);
		rsp.setMessage(message);
		rsp.setIsupdate(isUpdate);
		rsp.setUpdateurl(updateUrl);
		return rsp;
	}

	private static List<NameValuePair> buildParams() {
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		// Request type 29 and returntype 1 are fixed values.
		list.add(new BasicNameValuePair("type", "29"));
		list.add(new BasicNameValuePair("appid", "" + UniSDK.getInstance().getAppID()));
		list.add(new BasicNameValuePair(
				"ostype", "" + UniSDK.getInstance().getOsType()));
		list.add(new BasicNameValuePair(
				"channel", "" + UniSDK.getInstance().getSDKChannel()));
		list.add(new BasicNameValuePair("version", UniSDK.getInstance().getGameVersion()));
		list.add(new BasicNameValuePair("returntype", "1"));
		try {
			JSONObject macObj = new JSONObject();
			macObj.put("mac", SDKTools.getMacAddress(UniSDK.getInstance().getContext()));
			macObj.put("model", Build.MODEL);
			// A JSON object with the device MAC and model is Base64-encoded behind "android-". If
			// any of this throws, the list goes out without a mac entry.
			String macStr = "android-"
					+ Base64.encode(macObj.toString().getBytes());
			Log.e("UniSDK", "The mac orig str is " + macObj.toString());
			Log.e("UniSDK", "The mac str is " + macStr );
			list.add(new BasicNameValuePair("mac", macStr));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}
