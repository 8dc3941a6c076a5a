/*
 * Builds the HTTP requests the app sends to the connected device's json-rpc endpoints, plus an app
 * update query, and hands each back to the caller as an HttpAsyncTask. Device URLs come from
 * getAbsoluteUrl, which asks BaseApp for the gateway address at call time. A few requests attach
 * listeners that write shared state: getStatus fills BaseApp.mStatusBean, which login later reads
 * to decide whether to hash the password. checkMiFiConnect sets BaseApp.is360MiFi and records the
 * network in Storage. Most device calls also set needApiKey(true); login and getStatus do not.
 */
package com.qihoo.mifi.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.qihoo.mifi.dialog.UpdateDialog;
import com.qihoo.mifi.model.StatusBean;
import com.qihoo.mifi.model.WifiBean;
import com.qihoo.mifi.tools.WIFITool;
import com.qihoo.mifi.utils.Base64;
import com.qihoo.mifi.utils.CommonUtil;
import com.qihoo.mifi.utils.JSONUtils;
import com.qihoo.mifi.utils.MD5;
import com.qihoo.mifi.utils.MyLog;
import com.qihoo.mifi.utils.Storage;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {

  private static final String TAG = "Api";
  private Context mContext;
  /**
   * Single shared instance; only the context passed to the first getApi call is kept, and later
   * contexts are ignored.
   */
  private static Api mApi;
  private Api(Context context){
    mContext = context;
  }
  
  public static Api getApi(Context context){
    if(mApi == null){
      mApi = new Api(context);
    }
    return mApi;
  }
  
  /**
   * isToast only controls whether a failure message is shown; an available update always opens the
   * dialog. If the app's own package info cannot be read, the method shows a toast and returns
   * null.
   */
  public HttpAsyncTask appUpdate(final boolean isToast){
    PackageInfo pi = null;
    try {
      pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Toast.makeText(mContext, "获取apk信息出错， 请重试！", Toast.LENGTH_SHORT).show();
      return null;
    }
    // The query string carries the installed versionCode and package name taken from the lookup
    // above.
    String url = "https://update.appstore.example/AppStore/getIsUpdate?vercode="+pi.versionCode+"&pname="+pi.packageName;
    return new HttpAsyncTask(mContext).httpGet(url, new JSONObject()).addHttpListener(new HttpListener() {
      
      @Override
      public void onResult(JSONObject result) {
        // UpdateDialog.success returns null for a usable update response and an error message
        // otherwise.
        String errorMsg = UpdateDialog.success(result);
        if(errorMsg == null){
          new UpdateDialog.Builder(mContext).setUpdateJson(result).create().show();
        }else if(isToast){
          Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
      }
      
      @Override
      public void onPrepare() {
 
      }
    });
  }
  
  public HttpAsyncTask checkMiFiConnect(){
    return new HttpAsyncTask(mContext).httpGet(getCheckWiFiUrl(), new JSONObject()).addHttpListener(new HttpListener() {
      
      @Override
      public void onResult(JSONObject result) {
        // Any non-empty "urls" array counts as a match. The current WifiBean is then flagged and
        // its SSID and security are stored. Nothing is changed if no current network is known.
        if(check360MiFi(result)){
          WifiBean wifiBean = WIFITool.getWIFITool(mContext).getCurrWifiBean();
          if(wifiBean != null){
            wifiBean.is360Wifi = true;
            BaseApp.is360MiFi = true;
            Storage.getInstance(mContext).add360MiFi(wifiBean.ssid, wifiBean.security);
          }
        }
      }
      
      @Override
      public void onPrepare() {
       
      }
    });
  }
  
  /**
   * Returns true only for a non-null result whose "urls" array has at least one entry; {"urls":[]}
   * or a missing key gives false.
   */
  public boolean check360MiFi(JSONObject result){
    if(result != null){
      JSONArray jsonArray = result.optJSONArray("urls");
      if(jsonArray != null && jsonArray.length()>0){
        return true;
      }
    }
    return false;
  }
  
  /**
   * 重启设备
   * 
   * @return
   */
  public HttpAsyncTask reboot() {
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/reboot"), new JSONObject()).needApiKey(true);
  }

  /**
   * 获取热点信息
   * 
   * @return
   */
  public HttpAsyncTask flashinfo() {
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/flashinfo"), new JSONObject()).needApiKey(true);
  }

  /**
   * 登陆
   * 
   * @param username
   *          用户名
   * @param password
   *          密码
   * @return HttpAsyncTask
   */
  public HttpAsyncTask login(String username, String password) {
    // 判断是否使用md5密码
    if (BaseApp.mStatusBean != null && BaseApp.mStatusBean.isLoginMd5()) {
      // Hashing depends on mStatusBean, which the getStatus listener sets; before a successful
      // getStatus the password is sent as given.
      password = MD5.getMD5Code(password);
    }
    JSONObject params = new JSONObject();
    try {
      params.put("username", username);
      params.put("password", password);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    // Unlike most device calls, the login request is built without needApiKey(true).
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/admin/login"), checkParams(params));
  }

  /**
   * 退出登录
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask logout() {
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/admin/logout"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  /**
   * 修改管理员密码
   * 
   * @param oldpassword
   *          原始密码
   * @param newPassword
   *          新密码
   * @return HttpAsyncTask
   */
  public HttpAsyncTask changeAdminPassword(String oldpassword, String newPassword) {
    JSONObject params = new JSONObject();
    try {
      // Both passwords are always MD5-hashed here, whatever the isLoginMd5 flag that login
      // consults says.
      params.put("oldpassword", MD5.getMD5Code(oldpassword));
      params.put("newpassword", MD5.getMD5Code(newPassword));
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/admin/changepassword"), checkParams(params))
        .needApiKey(true);
  }

  /**
   * 获取电量/信号 等信息
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask getStatus() {
    // Sends an empty object without checkParams or needApiKey; its listener is what keeps
    // BaseApp.mStatusBean current.
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/status"), new JSONObject())
        .addHttpListener(new HttpListener() {
          @Override
          public void onResult(JSONObject result) {
            boolean success = Result.success(result);
            if(success){
              // The "result" field is read as a string and mapped onto StatusBean; a failed
              // response leaves the previous global bean in place.
              StatusBean statusBean = JSONUtils.jsonToClass(result.optString("result"), StatusBean.class);
              BaseApp.mStatusBean = statusBean;
            }
          }
          
          @Override
          public void onPrepare() {
          }
        });
  }

  /**
   * 获取wifi状态
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask getWiFiStatus() {
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/wifi/status"), new JSONObject()).needApiKey(true);
  }

  /**
   * 设置wifi密码等
   * 
   * @param ssid
   *          wifi名称
   * @param security
   *          加密类型
   * @param password
   *          密码
   * @param broadcast
   * @param maxUserCount
   *          最大连接数
   * @param mode
   * @return
   */
  public HttpAsyncTask setWiFi(String ssid, int security, String password, boolean broadcast, int maxUserCount,
      int mode) {
    JSONObject params = new JSONObject();
    try {
      // 含中文的名称以Base64发送
      if(CommonUtil.ishaveChinese(ssid)){
        // A name containing Chinese characters goes as Base64 of its UTF-8 bytes under
        // "ssidBase64" instead of "ssid", so the request carries only one of the two keys.
        params.put("ssidBase64", Base64.encode(ssid.getBytes("utf-8")));
      }else{
        params.put("ssid", ssid);
      }
      params.put("broadcast", broadcast);
      params.put("security", security);
      params.put("mode", mode);
      params.put("maxUserCount", maxUserCount);
      // The password is always Base64-encoded, whatever the security type.
      params.put("password", Base64.encode_to_string(password));
    } catch (JSONException | UnsupportedEncodingException e) {
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/wifi/set"), checkParams(params)).needApiKey(true);
  }

  /**
   * 获取过滤列表
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask filterLists() {
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/filter/lists"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  /**
   * 获取校准设备状态
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask statusCalibration() {
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/calibration/status"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  /**
   * 开始校准设备
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask runCalibration() {
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/calibration/run"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  /**
   * 同步流量数据
   * 
   * @param dataUsage
   *          数据用量
   * @param dataLimit
   *          数据总量
   * @param dataNotify
   *          流量提醒
   * @return HttpAsyncTask
   */
  public HttpAsyncTask syncMobileData(int dataUsage, int dataLimit, int dataNotify) {
    JSONObject params = new JSONObject();
    try {
      params.put("dataUsage", dataUsage);
      params.put("dataLimit", dataLimit);
      params.put("dataNotify", dataNotify);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Both public overloads feed the same private sender, so the full sync and the notify-only
    // sync go to one endpoint and differ only in which keys are present.
    return syncMobileData(params);
  }

  /**
   * 同步流量提示状态
   * 
   * @param dataNotify
   *          流量提醒
   * @return HttpAsyncTask
   */
  public HttpAsyncTask syncMobileData(int dataNotify) {
    JSONObject params = new JSONObject();
    try {
      params.put("dataNotify", dataNotify);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return syncMobileData(params);
  }

  /**
   * Shared sender for both public syncMobileData overloads.
   */
  private HttpAsyncTask syncMobileData(JSONObject params) {
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/mobiledata/sync"), checkParams(params))
        .needApiKey(true);
  }

  /**
   * 获取流量统计结果 默认是当前月的流量状态
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask statMobileData() {
    Calendar cld = Calendar.getInstance();
    int year = cld.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so March is sent as month 2; the two-argument overload passes
    // month through unchanged.
    int month = cld.get(Calendar.MONTH);
    return statMobileData(year, month);
  }

  /**
   * 获取流量统计结果
   * @param year 年
   * @param month 月
   * @return HttpAsyncTask
   */
  public HttpAsyncTask statMobileData(int year, int month) {
    JSONObject params = new JSONObject();
    try {
      params.put("year", year);
      params.put("month", month);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/mobiledata/stat"), checkParams(params)).needApiKey(true);
  }

  /**
   * 设置短信已读
   * 
   * @param id
   *          短信id
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsMarkread(int id) {
    JSONObject params = new JSONObject();
    try {
      params.put("id", id);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/sms/markread"), checkParams(params)).needApiKey(true);
  }

  /**
   * 获取短信列表
   * 
   * @param mailbox
   *          短信分类
   * @param offset
   *          偏移量
   * @param count
   *          获取数量
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsGet(String mailbox, int offset, int count) {
    JSONObject params = new JSONObject();
    try {
      params.put("mailbox", mailbox);
      params.put("offset", offset);
      params.put("count", count);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/sms/get"), checkParams(params)).needApiKey(true);
  }

  /**
   * 发送短信
   * 
   * @param to
   *          短信接收者
   * @param content
   *          短信内容
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsSend(String to, String content) {
    JSONObject params = new JSONObject();
    try {
      params.put("to", to);
      // The content is Base64 of its bytes in the platform's default charset, whereas setWiFi
      // names UTF-8 explicitly.
      params.put("content", Base64.encode(content.getBytes()));
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/sms/send"), checkParams(params)).needApiKey(true);
  }

  /**
   * 删除短信
   * 
   * @param mailbox
   *          短信分类
   * @param id
   *          短信id
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsRemove(String mailbox, int id) {
    JSONObject params = new JSONObject();
    try {
      params.put("mailbox", mailbox);
      params.put("id", id);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/sms/remove"), checkParams(params)).needApiKey(true);
  }

  /**
   * 清空短信
   * 
   * @param mailbox
   *          短信分类
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsClear(String mailbox) {
    JSONObject params = new JSONObject();
    try {
      params.put("mailbox", mailbox);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/sms/clear"), checkParams(params)).needApiKey(true);
  }

  /**
   * 短信初始化结果
   * 
   * @return HttpAsyncTask
   */
  public HttpAsyncTask smsState() {
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/sms/state"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  public HttpAsyncTask getLocation() {
    return new HttpAsyncTask(mContext).httpGet(getAbsoluteUrl("/location/get"), checkParams(new JSONObject()))
        .needApiKey(true);
  }

  public HttpAsyncTask setLocation(String simProv, String simCity) {
    JSONObject params = new JSONObject();
    try {
      params.put("simProv", simProv);
      params.put("simCity", simCity);
    } catch (JSONException e) {
      MyLog.e(TAG, e);
    }
    return new HttpAsyncTask(mContext).httpPost(getAbsoluteUrl("/location/set"), checkParams(params))
        .needApiKey(true);
  }

  private String getAbsoluteUrl(String relativeUrl) {
    return BaseApp.getInstace() != null? 
            "http://" + BaseApp.getInstace().getInetAddress()
        + "/json-rpc" + relativeUrl : "http://192.168.8.1/json-rpc"+relativeUrl;
  }
  
  private String getCheckWiFiUrl(){
    // Chooses the host the same way as getAbsoluteUrl, but the path is /urls, outside the json-rpc
    // prefix.
    return BaseApp.getInstace() != null? "http://" + BaseApp.getInstace().getInetAddress()
        + "/urls" : "http://192.168.8.1/urls";
  }

  /**
   * Returns params unchanged; every request built through it passes here, so this is the one place
   * to alter all of their parameters.
   */
  private JSONObject checkParams(JSONObject params) {
    return params;
  }
}
