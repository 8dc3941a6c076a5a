/*
 * Runs one JSON-over-HTTP request off the main thread and hands the parsed reply to registered
 * listeners. A caller builds it fluently: the constructor prepares the AsyncTask, httpGet or
 * httpPost picks method, URL and JSON parameters, optional calls add listeners, the api key and a
 * timeout, and execute starts it. All setup must come before execute, because the background step
 * reads these fields only when it runs. The worker turns the parameters into a query string or a
 * UTF-8 body, sends them with DefaultHttpClient and parses a 200 reply as a JSONObject. Failures
 * are mapped to an error JSON from Result instead of being thrown, and every instance shares one
 * static thread pool.
 */
package com.qihoo.mifi.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.qihoo.mifi.utils.MyLog;
import com.qihoo.mifi.utils.NetUtil;
import com.qihoo.mifi.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask {
	public static final int HTTP_GET = 1; 
	public static final int HTTP_POST = 2;
	
	private static final String TAG = "HttpAsyncTask";
	/**
	 * Shared by every instance; the first constructor call creates it and it is kept for the life
	 * of the process.
	 */
	private static Executor mExecutor = null;
	private Context mContext;
	private JSONObject mParams;
	/**
	 * In milliseconds, used as both the connect timeout and the read timeout.
	 */
	private int mTimeout = 15000;
	/**
	 * Stays null until the first addHttpListener call; both callbacks skip notification while it
	 * is null.
	 */
	private ArrayList<HttpListener> mHttpListeners;
	/**
	 * Built once per instance in the constructor; an AsyncTask can run only once, so each
	 * HttpAsyncTask carries exactly one request.
	 */
	private AsyncTask<Void, Void, JSONObject> mAsyncTask = null;
	/**
	 * Any value other than HTTP_GET is sent as a POST.
	 */
	private int mHttpType = HTTP_GET;
	private String mUrl;
	private boolean mIsNeedApiKey = false;
	
	/**
	 * @param context the Context object
	 */
	public HttpAsyncTask(Context context) {
		mContext = context;
		initHttpTask();
		// Pool sized from the CPU count: with 4 cores it keeps 5 threads and allows up to 9, and
		// idle extras end after 2 s. Threads beyond the 5 core threads start only once the
		// 128-slot queue is full; past that, the default policy rejects new work with
		// RejectedExecutionException.
		if(mExecutor == null) {
			final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	        final int CORE_POOL_SIZE = CPU_COUNT + 1;
	        final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	        final int KEEP_ALIVE = 2;
	        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
	                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
		}
	}
	
	/**
	 * @param url the url of http GET method
	 * @param params the params by json
	 * @return the HttpAsyncTask object
	 */
	public HttpAsyncTask httpGet(String url, JSONObject params) {
		// Only records the request, and nothing is sent until execute; a later httpPost call
		// overwrites these values.
		mHttpType = HTTP_GET;
		mParams = params;
		mUrl = url;
		return this;
	}
	
	/**
	 * @param url the url of http POST method
	 * @param params the post data by json
	 * @return the HttpAsyncTask object
	 */
	public HttpAsyncTask httpPost(String url, JSONObject params) {
		mHttpType = HTTP_POST;
		mUrl = url;
		mParams = params;
		return this;
	}
	
	/**
	 * run the http request task
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HttpAsyncTask execute() {
		// When Utils.hasHoneycomb() is true the task runs on the shared pool, otherwise through
		// AsyncTask's default execute(); a second execute on the same instance throws
		// IllegalStateException.
		if(Utils.hasHoneycomb()) {
			mAsyncTask.executeOnExecutor(mExecutor);
		}else{
			mAsyncTask.execute();
		}
		return this;
	}
	
	/**
	 * @param httpListener the listener of http
	 * @return the HttpAsyncTask object
	 */
	public HttpAsyncTask addHttpListener(HttpListener httpListener) {
		// Listeners are kept in insertion order, and a listener added twice is notified twice.
		if(mHttpListeners == null) {
			mHttpListeners = new ArrayList<HttpListener>();
		}
		mHttpListeners.add(httpListener);
		return this;
	}
	
	/**
	 * Affects both builders: GET adds apikey as the last query pair, POST adds ?apikey= to the
	 * URL.
	 */
	public HttpAsyncTask needApiKey(boolean need) {
		mIsNeedApiKey = need;
		return this;
	}
	
	/**
	 * @param timeout set the http timeout
	 * @return the HttpAsyncTask object
	 */
	public HttpAsyncTask setTimeout(int timeout) {
		// Read by the worker at run time, so it must be set before execute.
		mTimeout = timeout;
		return this;
	}
	
	/**
	 * The JSON text of params becomes the UTF-8 body, and the api key is the only thing added to
	 * the URL.
	 */
	private HttpPost createHttpPost(String url, JSONObject params) throws UnsupportedEncodingException {
		String s = url;
		if(mIsNeedApiKey) {
			 s = url + "?apikey=" + BaseApp.api_key;
		}
		HttpPost post = new HttpPost(s);
		
		post.setEntity(new StringEntity(params.toString(), "utf-8"));
		return post;
	}
	
	private HttpGet createHttpGet(String url, JSONObject params) throws UnsupportedEncodingException {
		StringBuffer strBuf = new StringBuffer(url);
		
		Iterator<String> iterator = params.keys();
		boolean hasParam = iterator.hasNext();
		
		// hasParam is read before the loop uses up the iterator; with no params and no key the URL
		// stays unchanged, with no "?".
		if(hasParam || mIsNeedApiKey) {
			strBuf.append("?");	
			while(iterator.hasNext()) {
				String key = iterator.next();
				Object value = params.opt(key);
				// Keys go in raw, and values are URL-encoded after String.valueOf, so a JSON null
				// is sent as the text null.
				strBuf.append(key).append("=").
					append(URLEncoder.encode(String.valueOf(value), "utf-8")).append("&");
			}
			if(mIsNeedApiKey) {
				// The key value is appended without URL encoding.
				strBuf.append("apikey").append("=").
					append(BaseApp.api_key).append("&");
			}
			// drop the trailing "&"
			strBuf.setLength(strBuf.length() - 1);
		}
		
		return new HttpGet(strBuf.toString());
	}
	
	
	private void initHttpTask() {
		mAsyncTask = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before doInBackground starts.
				if(mHttpListeners != null) {
					for (HttpListener httpListener : mHttpListeners) {
						httpListener.onPrepare();
					}
				}
			}
			
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// When offline, returns ERROR_NETWORK at once without building a request.
					if(!NetUtil.isNetConnected(mContext)) {
						return Result.createErrorJson(
								Result.ERROR_NETWORK, Result.getErrorDesc(mContext, Result.ERROR_NETWORK));
					}
					
					HttpUriRequest httpRequest;
					if(mHttpType == HTTP_GET) {
						httpRequest = createHttpGet(mUrl, mParams);
					}else{
						httpRequest = createHttpPost(mUrl, mParams);
					}
					MyLog.d(TAG, "http请求：" + (mHttpType == HTTP_GET ? "GET" : "POST") + " url："
							+ httpRequest.getURI());
					if(mParams != null) {
						MyLog.d(TAG, "http请求参数：" + mParams.toString());
					}
					
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, mTimeout);
					HttpConnectionParams.setSoTimeout(httpParams, mTimeout);
					
					// A new client is made for each request, so no connections are reused between
					// tasks.
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
					
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					
					// Only status 200 is parsed; any other status falls through to the
					// ERROR_HTTP_HOST return.
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						
						
						// A body that is not a JSON object throws JSONException, which is reported
						// as ERROR_JSON.
						return new JSONObject(result);
					}
				} catch (UnsupportedEncodingException e) {
					MyLog.e(TAG, e);
				} catch (ClientProtocolException e) {
					MyLog.e(TAG, e);
				} catch (SocketTimeoutException e) {
					// Catch order matters: SocketTimeoutException and HttpHostConnectException
					// subclass IOException and must come before it. Only timeout and JSON failures
					// get their own error codes.
					MyLog.e(TAG, e);
					return Result.createErrorJson(
							Result.ERROR_TIMEOUT, Result.getErrorDesc(mContext, Result.ERROR_TIMEOUT));
				} catch (HttpHostConnectException e) {
					MyLog.e(TAG, e);
				} catch (ConnectException e) {
					MyLog.e(TAG, e);
				} catch (IOException e) {
					MyLog.e(TAG, e);
				} catch (JSONException e) {
					MyLog.e(TAG, e);
					return Result.createErrorJson(
							Result.ERROR_JSON, Result.getErrorDesc(mContext, Result.ERROR_JSON));
				}catch(Exception e) {
					MyLog.e(TAG, e);
				}
				// Reached on a non-200 status and on every caught failure except timeout and JSON,
				// including a NullPointerException from null params.
				return Result.createErrorJson(
						Result.ERROR_HTTP_HOST, Result.getErrorDesc(mContext, Result.ERROR_HTTP_HOST));
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// Runs on the main thread; AsyncTask skips it after cancellation, so listeners
				// then get no onResult.
				MyLog.d(TAG, "http返回数据 " + result);
				super.onPostExecute(result);
				if(mHttpListeners != null) {
					for (HttpListener httpListener : mHttpListeners) {
						httpListener.onResult(result);
					}
				}
			}
			
		};
	}
	
	/**
	 * cancel the http task
	 * @param httpAsyncTask the task to cancel, may be null
	 */
	public static void cancel(HttpAsyncTask httpAsyncTask) {
		// Does nothing for null; cancel(true) also interrupts the worker thread if the request is
		// in progress.
		if(httpAsyncTask != null) {
			httpAsyncTask.mAsyncTask.cancel(true);
		}
	}
}
