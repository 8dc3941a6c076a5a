package com.qihoo.mifi.app;

import org.json.JSONObject;

public interface HttpListener {
	
	/**
	 * the http request task is executed and is returned 
	 * @param result the result by json
	 */
	void onResult(JSONObject result);
	
	/**
	 * the http request task is only prepared, is not to execute
	 */
	void onPrepare();
}
