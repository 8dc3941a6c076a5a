/*
 * Maps string error codes to Chinese messages and turns request results into toasts. Codes 1 to 5
 * mark failures to get a usable reply (network, JSON parsing, other request errors, timeout,
 * device not connected), and the five-digit codes are failures reported inside a reply.
 * createErrorJson builds an object with the same errorCode/errorDesc keys, so both kinds pass
 * through success and dealResult alike. dealResult calls success, then either sends the user to
 * login on an API key error or shows a toast, preferring the local text from getErrorDesc over the
 * reply's own errorDesc.
 */
package com.qihoo.mifi.app;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.mifi.activity.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	public final static String SUCCESS = "0"; // 成功
	
	public final static String ERROR_NETWORK = "1"; // 网络出错
	public final static String ERROR_JSON = "2"; // Json解析出错
	public final static String ERROR_DEFALUT = "3"; // 非正常的网络请求错误
	public final static String ERROR_TIMEOUT = "4"; // 网络请求超时
	public final static String ERROR_HTTP_HOST= "5"; // 设备未连接
	
	public final static String ERROR_MEMORY="10001";//360MIFI工作异常
	public final static String ERROR_NOT_SUPPORT_URL="10002";//请求的URL错误
	public final static String ERROR_PARSE_PARAMS="10003";//请求参数解析错误
	public final static String ERROR_UNUSED="10004";//未分配的错误码
	public final static String ERROR_NOT_LOGIN="10005";//未登录
	public final static String ERROR_APIKEY="10006";//APIKEY错误
	public final static String ERROR_REQUEST_DATA="10007";//请求数据错误
	
	public final static String ERROR_LOGIN="20101";//登录失败
	public final static String ERROR_TRACK_TERMINAL_STATE="20102";//查询终端状态失败
	public final static String ERROR_MODIFY_PASSWORD="20103";//修改密码失败
	public final static String ERROR_RESTORE_FACTORY="20104";//恢复出厂设置失败
	public final static String ERROR_GET_CURR_DATE="20105";//获取当前时间失败
	public final static String ERROR_SYNCH_DATE="20106";//同步服务器时间失败
	
	public final static String ERROR_QUERY_WIFI="20201";//查询WIFI状态失败
	public final static String ERROR_SET_WIFI="20202";//设置WIFI失败
	public final static String ERROR_QUERY_BLACKLIST="20203";//查询黑名单失败
	public final static String ERROR_ADD_BLACKLIST="20204";//添加黑名单失败
	public final static String ERROR_DEL_BLACKLIST="20205";//删除黑名单失败
	
	public final static String ERROR_GET_FLOW="20301";//获取流量失败
	public final static String ERROR_SYNCH_FLOW="20302";//同步流量失败
	public final static String ERROR_GET_DHCP="20303";//获取DHCP信息失败
	public final static String ERROR_SET_DHCP="20304";//设置DHCP信息失败
	public final static String ERROR_OPEN_CLOSE_NET="20305";//开、关网络失败
	public final static String ERROR_GET_NET_SPEED="20306";//获取速度信息失败
	
	public final static String ERROR_GET_SMS="20401";//获取短信失败
	public final static String ERROR_GET_SMS_SET="20402";//获取短信设置信息失败
	public final static String ERROR_SEND_SMS="20403";//短信发送失败
	public final static String ERROR_SET_SMS="20404";//设置短信信息失败
	public final static String ERROR_DEL_SMS="20405";//删除短信失败
	public final static String ERROR_CLEAR_SMS="20406";//清空短信失败
	public final static String ERROR_GET_SMS_STATE="20407";//获取短信状态失败
	
	public final static String ERROR_OPEN_PIN="20501";//开启PIN码失败
	public final static String ERROR_CANCEL_PIN="20502";//取消PIN码失败
	public final static String ERROR_CHECK_PIN="20503";//PIN码校验失败
	public final static String ERROR_CHECK_PUK="20504";//PUK码校验失败
	public final static String ERROR_MODIFY_PIN="20505";//PIN码修改失败
	
	
	
	/**
	 * 通过错误码获取错误的描述，未知错误码返回null
	 */
	public static String getErrorDesc(Context context,String errorCode) {
		// Each constant is compared with equals against the code, so a null code matches nothing
		// and yields null; SUCCESS and ERROR_UNUSED have no entry and also yield null, e.g.
		// "10004" returns null and dealResult then falls back to the reply's errorDesc.
		return  ERROR_NETWORK.equals(errorCode) ? "网络出错，请检测当前网络的状态！" :
			ERROR_JSON.equals(errorCode) ? "解析数据出错！" :
			ERROR_DEFALUT.equals(errorCode) ? "网络请求出错，请重试！" :
			ERROR_TIMEOUT.equals(errorCode) ? "网络请求超时，请重试！" :
			ERROR_HTTP_HOST.equals(errorCode) ? "您现在未连接360随身WiFi-4G，请连接后重试！" :
			ERROR_MEMORY.equals(errorCode) ? "360MiFi内存错误" :
			ERROR_NOT_SUPPORT_URL.equals(errorCode) ? "不支持的URL！" :
			ERROR_PARSE_PARAMS.equals(errorCode) ? "请求参数解析错误" :
			ERROR_NOT_LOGIN.equals(errorCode) ? "用户未登录，无权限" :
			ERROR_APIKEY.equals(errorCode) ? "APIKEY错误" :
			ERROR_REQUEST_DATA.equals(errorCode) ? "请求数据错误" :
			ERROR_LOGIN.equals(errorCode) ? "用户名或密码错误" :
			ERROR_TRACK_TERMINAL_STATE.equals(errorCode) ? "查询终端状态失败" :
			ERROR_MODIFY_PASSWORD.equals(errorCode) ? "修改密码失败" :
			ERROR_RESTORE_FACTORY.equals(errorCode) ? "恢复出厂设置失败" :
			ERROR_GET_CURR_DATE.equals(errorCode) ? "获取当前时间失败" :
			ERROR_SYNCH_DATE.equals(errorCode) ? "同步服务器时间失败" :
			ERROR_QUERY_WIFI.equals(errorCode) ? "查询WIFI状态失败" :
			ERROR_SET_WIFI.equals(errorCode) ? "设置WIFI失败" :
			ERROR_QUERY_BLACKLIST.equals(errorCode) ? "查询黑名单失败" :
			ERROR_ADD_BLACKLIST.equals(errorCode) ? "添加黑名单失败" :
			ERROR_DEL_BLACKLIST.equals(errorCode) ? "删除黑名单失败" :
			ERROR_GET_FLOW.equals(errorCode) ? "获取流量失败" :
			ERROR_SYNCH_FLOW.equals(errorCode) ? "同步流量失败" :
			ERROR_GET_DHCP.equals(errorCode) ? "获取DHCP信息失败" :
			ERROR_SET_DHCP.equals(errorCode) ? "设置DHCP信息失败" :
			ERROR_OPEN_CLOSE_NET.equals(errorCode) ? "开、关网络失败" :
			ERROR_GET_NET_SPEED.equals(errorCode) ? "获取速度信息失败" :
			ERROR_GET_SMS.equals(errorCode) ? "获取短信失败" :
			ERROR_GET_SMS_SET.equals(errorCode) ? "获取短信设置信息失败" :
			ERROR_SEND_SMS.equals(errorCode) ? "短信发送失败" :
			ERROR_SET_SMS.equals(errorCode) ? "设置短信信息失败" :
			ERROR_DEL_SMS.equals(errorCode) ? "删除短信失败" :
			ERROR_CLEAR_SMS.equals(errorCode) ? "清空短信失败" :
			ERROR_GET_SMS_STATE.equals(errorCode) ? "获取短信状态失败" :
			ERROR_OPEN_PIN.equals(errorCode) ? "开启PIN码失败" :
			ERROR_CANCEL_PIN.equals(errorCode) ? "取消PIN码失败" :
			ERROR_CHECK_PIN.equals(errorCode) ? "PIN码校验失败" :
			ERROR_CHECK_PUK.equals(errorCode) ? "PUK码校验失败" :
			ERROR_MODIFY_PIN.equals(errorCode) ? "PIN码修改失败" :
			
			null;
			

	}

	public static JSONObject createErrorJson(String error_code, String hintStr) {
		JSONObject jobj = new JSONObject();
		try {
			// The keys are literals, so put has no name to reject; a null argument removes that
			// key instead of storing it, so a null error_code later makes success return false.
			jobj.put("errorCode", error_code);
			jobj.put("errorDesc", hintStr);
		} catch (JSONException e) {
		}
		return jobj;
	}

	//返回结果中的errorcode是否为0
	public static boolean success(JSONObject result) {
		// optString returns "" for a missing key and turns a numeric 0 into "0", so a reply
		// without errorCode fails while errorCode sent as the number 0 still succeeds.
		return SUCCESS.equals(result.optString("errorCode"));
	}

	//判断返回结果中的errorcode是否能正常访问网络
	public static boolean isRequestSuccess(String errorCode) {
		// Null becomes "" so the equals calls below cannot throw; "" matches none of the five
		// codes and so counts as having reached the network.
		if(errorCode==null) errorCode="";
		// Only the five transport codes return false; any other code, e.g. "20101" for a failed
		// login, returns true because a reply arrived even though the operation failed.
		if(errorCode.equals(ERROR_NETWORK) || errorCode.equals(ERROR_JSON) || 
				errorCode.equals(ERROR_DEFALUT) || errorCode.equals(ERROR_TIMEOUT)|| errorCode.equals(ERROR_HTTP_HOST))
			return false;
		return true;
	}

	//请求结果处理，如果请求有问题则根据问题显示
	public static boolean dealResult(Context context, JSONObject result) {
		boolean success = success(result);
		if (!success) {
			String error_code=result.optString("errorCode");
			// An API key error skips the generic message: after its own toast it asks the
			// WelcomeActivity instance, when one exists, to go to login.
			if(Result.ERROR_APIKEY.equals(error_code)){
				Toast.makeText(context, "APKKEY出错， 请重新登录！",  Toast.LENGTH_SHORT).show();
				if(WelcomeActivity.mInstance!=null)
					WelcomeActivity.mInstance.toLogin();
			}else{
				
				// Local text wins; only codes getErrorDesc does not know, such as "10004", show
				// the errorDesc carried in the reply, which may be empty.
				String error = Result.getErrorDesc(context, result.optString("errorCode"));
				if (TextUtils.isEmpty(error)) {
					Toast.makeText(context, result.optString("errorDesc"),  Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, error,  Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		// Returns the same flag as success(result), so a caller can show the toast and branch on
		// the outcome with one call.
		return success;
	}

}
