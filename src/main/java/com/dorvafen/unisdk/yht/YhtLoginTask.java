/*
 * Sends a login request built from a LoginResult as a form POST to the URL from UniSDK.getYhtUrl,
 * parses the JSON reply and reports the outcome through UniSDK. buildParams joins fixed fields,
 * device details and the caller's credentials; the listener hands the reply body to decodeResult.
 * A status of "1" or "208" goes to onYhtResult. A parse failure, any other status, a cancelled
 * request or an exception while starting the request goes to onResult with code 29.
 */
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
			Log.e("UniSDK", "now to login yht.... begin buildParams... ");
			// Parameters are built inside the try, so an exception from any getter or device
			// lookup is caught and reported as code 29.
			List<NameValuePair> params = buildParams(loginResult);
			Log.e("UniSDK", "buildParams end...");
			UniHttpTask http = new UniHttpTask(activity);
			Log.e("UniSDK", "the yht url is " + UniSDK.getInstance().getYhtUrl());
			http.doPost(UniSDK.getInstance().getYhtUrl(), params, new UniHttpListener() {

				@Override
				public void onResponse(String result) {
					Log.e("UniSDK", "The yht response received");
					// A null result means the body was not valid JSON or lacked a required field,
					// so it is reported as a parse error rather than with a server message.
					YhtLoginResult yhtResult = decodeResult(result);
					if (yhtResult == null) {
						UniSDK.getInstance().onResult(29, "yht response parse error");
						return;
					} else if (!"1".equals(yhtResult.getStatus()) && !"208".equals(yhtResult.getStatus())) {
						// Any status other than "1" or "208" is a failure, and the server's
						// message is passed on as the reason.
						UniSDK.getInstance().onResult(29, yhtResult.getMessage());
						return;
					} else {
						// Both the original request data and the parsed reply go to onYhtResult.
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
			JSONObject json = new JSONObject(result);
			YhtLoginResult yhtResult = new YhtLoginResult();
			// getString throws when "status" is missing, so such a reply ends in the catch and
			// yields null.
			yhtResult.setStatus(json.getString("status"));
			if (json.has("message"))
				yhtResult.setMessage(json.getString("message"));
			// Only accepted statuses must carry username, sign and time; if one is missing, the
			// whole result becomes null even though the status was accepted. The "sign" field is
			// stored as the token.
			if ("1".equals(yhtResult.getStatus()) || "208".equals(yhtResult.getStatus())) {
				yhtResult.setUsername(json.getString("username"));
				yhtResult.setToken(json.getString("sign"));
				yhtResult.setTime(json.getString("time"));
				if (json.has("srvlist")) {
					yhtResult.setSrvlist(json.getString("srvlist"));
				}
				if (json.has("rolebasic")) {
					yhtResult.setRolebasic(json.getString("rolebasic"));
				}
				if (json.has("activation_code_src")) {
					yhtResult.setActivation(json.getString("activation_code_src"));
				}
				// The raw response body is kept as the expansion value, so later code can read
				// fields not mapped here.
				yhtResult.setExpansion(result);
				if (json.has("channel_username")) {
					yhtResult.setChannel_username(json.getString("channel_username"));
				}
			}
			return yhtResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<NameValuePair> buildParams(final LoginResult loginResult) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		// noservlist is the inverse of isGetServerList: "0" asks for the server list and "1"
		// leaves it out.
		if (UniSDK.getInstance().isGetServerList()) {
			params.add(new BasicNameValuePair("noservlist", "0"));
		} else {
			params.add(new BasicNameValuePair("noservlist", "1"));
		}

		params.add(new BasicNameValuePair("returntype", "1"));
		// Appending "" turns numeric values into the strings a form field needs.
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
