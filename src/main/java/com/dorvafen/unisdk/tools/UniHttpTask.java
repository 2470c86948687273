/*
 * Sends a URL-encoded form POST on a new background thread and hands the reply to the listener
 * through a Handler bound to the main looper of the given context. doPost is the only public
 * entry. post builds the body, writes it with a fixed length and reads the whole reply as UTF-8
 * text. A non-200 status, any exception, even a null params list that fails while iterating, all
 * become null. The listener therefore receives either the full body text or null, and never an
 * exception.
 */
package com.dorvafen.unisdk.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form POST off the main thread; the answer (null on any failure) goes to the listener on the
 * main thread.
 */
public class UniHttpTask {
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private final Handler handler;

	public UniHttpTask(Context context) {
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Each call starts its own thread and nothing queues or cancels them, so replies to several
	 * calls may reach their listeners in any order.
	 */
	public void doPost(final String url, final List<NameValuePair> params, final UniHttpListener listener) {
		new Thread() {
			@Override
			public void run() {
				final String result = post(url, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(result);
					}
				});
			}
		}.start();
	}

	private static String post(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			// a null value is sent as an empty field
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				body.append('=');
				body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			// The length comes from the encoded bytes rather than the string length, because
			// setFixedLengthStreamingMode must match the exact byte count written.
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			int code = conn.getResponseCode();
			// Only 200 counts as success, so for example a 204, a 302 or a 500 all give the
			// listener null.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e("UniSDK", "http post " + url + " answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				received.write(buffer, 0, read);
			}
			in.close();
			return new String(received.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("UniSDK", "http post " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
