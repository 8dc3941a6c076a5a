/*
 * Runs one HTTP GET for a URL on a thread of its own. The constructor stores the URL and builds
 * that thread with this object as its Runnable, and start launches it. run sends the request with
 * 20-second connect and read timeouts, and every exception it meets is logged and swallowed.
 */
package com.qihoo.mifi.download;

import android.content.Context;

import com.qihoo.mifi.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Downloader implements Runnable {
    private static final String TAG = "Downloader";
    private Context mContext;
    private Thread mThread;
    private File mDownloadFile;
    private String mUrl;
    
    public Downloader (Context context, String url) {
	mUrl = url;
	mContext = context;
	// The thread is only created here; start must be called exactly once, because a second
	// Thread.start throws IllegalThreadStateException.
	mThread = new Thread(this);
    }
    
    public void start () {
	mThread.start();
    }
    
    @Override
    public void run() {
	try {
	    HttpUriRequest httpRequest = new HttpGet(mUrl);
	    MyLog.d(TAG, "http下载：" + mUrl);
	    HttpParams httpParams = new BasicHttpParams();
	    // Both values are milliseconds, so a connect attempt or a silent read gives up after 20
	    // seconds and reaches one of the catches below as an IOException subtype.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
	    HttpConnectionParams.setSoTimeout(httpParams, 20000);
	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
	    HttpResponse httpResponse = httpClient.execute(httpRequest);
	    httpResponse.getStatusLine().getStatusCode();
	} catch (UnsupportedEncodingException e) {
	    MyLog.e(TAG, e);
	} catch (ClientProtocolException e) {
	    MyLog.e(TAG, e);
	} catch (SocketTimeoutException e) {
	    MyLog.e(TAG, e);
	} catch (HttpHostConnectException e) {
	    MyLog.e(TAG, e);
	} catch (IOException e) {
	    MyLog.e(TAG, e);
	} catch (Exception e) {
	    MyLog.e(TAG, e);
	}
    }

}
