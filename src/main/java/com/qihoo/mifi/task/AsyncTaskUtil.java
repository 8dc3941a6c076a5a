/*
 * Declares the callback that receives either a JSON result or an error message.
 */
package com.qihoo.mifi.task;

import org.json.JSONObject;

public class AsyncTaskUtil {
	public interface AsyncTaskCallback {
		public void onResult(JSONObject result);

		public void onRequestError(String message);
	}



}
