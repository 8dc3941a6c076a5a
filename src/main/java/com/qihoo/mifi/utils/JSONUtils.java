/*
 * Parses JSON into an instance of the given class with fastjson, returning null on any parse
 * exception instead of throwing.
 */
package com.qihoo.mifi.utils;

import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
	
	public static <T> T jsonToClass(String json, Class<T> classOfT) {
		
		T object = null;
		try { object = JSONObject.parseObject(json, classOfT); } catch (Exception e) { }
		return object;
	}

	public static <T> T jsonToClass(org.json.JSONObject json, Class<T> classOfT) {
		return jsonToClass(json.toString(), classOfT);
	}
}
