/*
 * Sends requests to the device's JSON-RPC endpoint through one shared asynchronous HTTP client.
 * Each call turns a relative path into an absolute URL under "/json-rpc", adds the api key as a
 * query parameter when asked, and passes the caller's response handler straight to the client,
 * which reports the outcome through it.
 */
package com.qihoo.mifi.app;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class MiFiClient {
	
	/**
	 * Shared by all callers; the static block gives every request a 10000 ms timeout.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(10000);
	}
	
	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), responseHandler);
	}

	public static void get(String url,
			AsyncHttpResponseHandler responseHandler, boolean need_auth) {
		client.get(getAbsoluteUrl(url, need_auth), responseHandler);
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * Sends the entity as application/json with no api key, and also logs the full URL.
	 */
	public static void post(Context context, String url, StringEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), entity,
				"application/json", responseHandler);
		Log.e("url",getAbsoluteUrl(url));
	}

	public static void post(Context context, String url, StringEntity entity,
			AsyncHttpResponseHandler responseHandler, boolean need_auth) {
		client.post(context, getAbsoluteUrl(url, need_auth), entity,
				"application/json", responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BaseApp.getInstace() != null ? "http://" + BaseApp.getInstace().getInetAddress() + "/json-rpc" + relativeUrl : "192.168.8.1";
	}

	private static String getAbsoluteUrl(String relativeUrl, boolean need_auth) {
		// need_auth true, path "/status" and key K give ".../json-rpc/status?apikey=K", with K
		// form-encoded by URLEncodedUtils; false leaves the suffix empty.
		String httpUrl = "";
		if (need_auth) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", BaseApp.api_key));
			httpUrl = "?"
					+ URLEncodedUtils.format(params, "utf-8");
		}
		return getAbsoluteUrl(relativeUrl) + httpUrl;
	}
}
