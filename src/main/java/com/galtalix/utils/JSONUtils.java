/*
 * Null-tolerant JSON helpers. The readers return "", 0 or null when the object or key is missing,
 * and build returns null for bad text, so callers check results instead of catching JSONException.
 */
package com.galtalix.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具，读取时容忍null对象和缺失的key
 */
public class JSONUtils {

	/** 解析JSON字符串，无法解析时返回null */
	public static JSONObject build(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	/** 缺失时返回"" */
	public static String getString(JSONObject obj, String key) {
		return obj == null ? "" : obj.optString(key, "");
	}

	/** 缺失时返回0 */
	public static int getInt(JSONObject obj, String key) {
		// optInt also gives 0 for a value that cannot be read as a number.
		return obj == null ? 0 : obj.optInt(key);
	}

	/** 缺失或不是JSON对象时返回null */
	public static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static void put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			// Rethrown unchecked (for example for a NaN or infinite number), so callers need no
			// try block.
			throw new IllegalArgumentException(e);
		}
	}
}
