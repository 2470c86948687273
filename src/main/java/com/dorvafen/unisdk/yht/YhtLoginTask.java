package com.dorvafen.unisdk.yht;

import android.app.Activity;
import android.util.Log;

import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.tools.UniHttpListener;
import com.dorvafen.unisdk.tools.UniHttpTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 官方登陆类
 */
public class YhtLoginTask {

	public static void login(final Activity activity, final LoginResult loginResult) {
		try {
			Log.e("UniSDK", "now to login yht.... begin parseParams... ");
			List<NameValuePair> params = parseParams(loginResult);
			Log.e("UniSDK", "parseParams end...");
			UniHttpTask http = new UniHttpTask(activity);
			Log.e("UniSDK", "the yht url is " + UniSDK.getInstance().getYhtUrl());
			http.doPost(UniSDK.getInstance().getYhtUrl(), params, new UniHttpListener() {

				@Override
				public void onResponse(String result) {
					Log.e("UniSDK", "The yht response received");
					YhtLoginResult yhtResult = decodeResult(result);
					if (yhtResult == null) {
						UniSDK.getInstance().onResult(29, "yht response parse error");
						return;
					} else if (!"1".equals(yhtResult.getStatus()) && !"208".equals(yhtResult.getStatus())) {
						UniSDK.getInstance().onResult(29, yhtResult.getMessage());
						return;
					} else {
						UniSDK.getInstance().onYhtResult(loginResult, yhtResult);
					}
				}

				@Override
				public void onCancelled() {
					UniSDK.getInstance().onResult(29, "http post canceled.");
				}
			});
		} catch (Exception e) {
			UniSDK.getInstance().onResult(29, "yht login error.");
			e.printStackTrace();
		}
	}

	private static YhtLoginResult decodeResult(String result) {
		try {
			JSONObject jObj = new JSONObject(result);
			YhtLoginResult loginResult = new YhtLoginResult();
			loginResult.setStatus(jObj.getString("status"));
			if (jObj.has("message"))
				loginResult.setMessage(jObj.getString("message"));
			if ("1".equals(loginResult.getStatus()) || "208".equals(loginResult.getStatus())) {
				loginResult.setUsername(jObj.getString("username"));
				loginResult.setToken(jObj.getString("sign"));
				loginResult.setTime(jObj.getString("time"));
				if (jObj.has("srvlist")) {
					loginResult.setSrvlist(jObj.getString("srvlist"));
				}
				if (jObj.has("rolebasic")) {
					loginResult.setRolebasic(jObj.getString("rolebasic"));
				}
				if (jObj.has("activation_code_src")) {
					loginResult.setActivation(jObj.getString("activation_code_src"));
				}
				loginResult.setExpansion(result);
				if (jObj.has("channel_username")) {
					loginResult.setChannel_username(jObj.getString("channel_username"));
				}
			}
			return loginResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<NameValuePair> parseParams(final LoginResult loginResult) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		if (UniSDK.getInstance().isGetServerList()) {
			params.add(new BasicNameValuePair("noservlist", "0"));
		} else {
			params.add(new BasicNameValuePair("noservlist", "1"));
		}

		params.add(new BasicNameValuePair("returntype", "1"));
		params.add(new BasicNameValuePair("ostype", UniSDK.getInstance().getOsType() + ""));
		params.add(new BasicNameValuePair("appid", UniSDK.getInstance().getAppID() + ""));

		params.add(new BasicNameValuePair("channel", loginResult.getChannel()));
		params.add(new BasicNameValuePair("clientUA", SDKTools.getDeviceUA(UniSDK.getInstance().getContext())));
		params.add(new BasicNameValuePair("mac", SDKTools.getMacAddress(UniSDK.getInstance().getContext())));

		params.add(new BasicNameValuePair("logintype", loginResult.getLogintype() + ""));
		params.add(new BasicNameValuePair("username", loginResult.getUsername()));
		params.add(new BasicNameValuePair("password", loginResult.getPassword()));
		params.add(new BasicNameValuePair("expansion", loginResult.getExpansion()));
		params.add(new BasicNameValuePair("sdkversion", loginResult.getSdkversion()));
		params.add(new BasicNameValuePair("version", loginResult.getVersion()));
		return params;
	}
}
