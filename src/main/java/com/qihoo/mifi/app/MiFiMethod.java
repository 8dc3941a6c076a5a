/*
 * Maps each device operation to one JSON-RPC path and sends it through MiFiClient. Reads are GETs
 * with no body, and writes POST the caller's JSONObject as a UTF-8 string entity. Every call
 * except login and factory reset asks MiFiClient to append the api key. Results arrive
 * asynchronously through the caller's AsyncHttpResponseHandler, and the methods themselves return
 * nothing.
 */
package com.qihoo.mifi.app;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MiFiMethod {

	/**
	 * Wraps the JSON text as a text/plain UTF-8 entity. On UnsupportedEncodingException it prints
	 * the stack trace and returns null, which is then passed on as the body. A null jsonobject
	 * throws NullPointerException from toString().
	 */
	private static StringEntity JSONObjectToStringEntity(JSONObject jsonobject) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonobject.toString(), "text/plain", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * The only POST with a body that is sent without the api key, through the overload that also
	 * logs the URL.
	 */
	public static void LoginMiFi(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/admin/login", JSONObjectToStringEntity(jsonobject), responseHandler);
	}

	/**
	 * GET /status with the api key; the reply goes only to responseHandler.
	 */
	public static void getMiFi_Status(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/status", responseHandler, true);
	}

	public static void getMiFi_Mobiledata_Speed(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/mobiledata/speed", responseHandler, true);
	}

	/**
	 * POSTs the caller's JSON to /mobiledata/switch as given; no fields are checked or added here.
	 */
	public static void postMiFi_Mobiledata_switch(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/mobiledata/switch",JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void getMiFi_Precaution(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/precaution/get", responseHandler, true);
	}

	public static void postMiFi_Precaution(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/precaution/set",JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void getMiFi_NetWork(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/network/get", responseHandler, true);
	}

	public static void postMiFi_NetWork(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/network/set", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * Filter list, add and remove share the /filter prefix; add and remove send the caller's JSON
	 * unchanged.
	 */
	public static void getMiFi_Filter(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/filter/list", responseHandler, true);
	}

	public static void postMiFi_Filter(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/filter/add",JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void postMiFi_Filter_remove(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/filter/remove", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void getMiFi_PS(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/ps/get", responseHandler, true);
	}

	public static void postMiFi_PS(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/ps/set", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * GET /dhcp/status; the matching kickout POSTs its JSON body to /dhcp/kickout.
	 */
	public static void getMiFI_DHCP_Status(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/dhcp/status", responseHandler, true);
	}

	public static void postMiFi_DHCP_Kickout(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/dhcp/kickout",JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * Mobile data totals and time are separate GETs on /mobiledata/overall and /mobiledata/time.
	 */
	public static void getMiFi_Mobiledata_overall(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/mobiledata/overall", responseHandler, true);
	}

	public static void getMiFi_Mobiledata_time(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/mobiledata/time", responseHandler, true);
	}

	public static void getMiFi_WiFi_status(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/wifi/status", responseHandler, true);
	}

	public static void postMiFi_WiFi_set(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/wifi/set", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * Reads /time/current; writes go to /time/sync and, for NTP settings, to /ntp/set.
	 */
	public static void getMiFi_Time_current(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/time/current", responseHandler, true);
	}

	public static void postMiFi_Time_sync(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/time/sync",JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void postMiFi_Ntp_set(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/ntp/set", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * Calibration has three paths: get reads, while set and run each POST the caller's JSON.
	 */
	public static void getMiFi_Calibration(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/calibration/get", responseHandler, true);
	}

	public static void postMiFi_Calibration(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/calibration/set", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	/**
	 * Reads /mobiledata/stat; the matching POST goes to /mobiledata/sync.
	 */
	public static void getMiFi_Notify(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/mobiledata/stat", responseHandler, true);
	}

	public static void postMiFi_Notify(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/mobiledata/sync", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}

	public static void postMiFi_Calibration_run(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/calibration/run", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}
	
	/**
	 * Sends a POST with no body, no Context and no api key through the plain post overload.
	 */
	public static void postMiFi_factoryreset(AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post("/admin/factoryreset",responseHandler);
	}
	
	public static void postMiFi_changepassword(Context context,JSONObject jsonobject,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.post(context,"/admin/changepassword", JSONObjectToStringEntity(jsonobject), responseHandler, true);
	}
	
	/**
	 * Logout is a GET on /admin/logout that carries the api key.
	 */
	public static void LogoutMiFi(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/admin/logout", responseHandler, true);
	}
	
	/**
	 * Reboot and shutdown are GETs with the api key; the response handler is their only completion
	 * signal.
	 */
	public static void rebootMiFi(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/reboot", responseHandler, true);
	}

	public static void shutdownMiFi(Context context,AsyncHttpResponseHandler responseHandler) {
		MiFiClient.get("/shutdown", responseHandler, true);
	}

}
