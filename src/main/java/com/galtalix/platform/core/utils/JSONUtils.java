/*
 * Adds buildArray to the shared JSON helpers; callers also get the parent's object helpers through
 * this class.
 */
package com.galtalix.platform.core.utils;

import org.json.JSONArray;

/**
 * 聚合核心的JSON工具，在com.galtalix.utils.JSONUtils之上增加数组解析
 */
public class JSONUtils extends com.galtalix.utils.JSONUtils {

	/** 解析JSON数组字符串，无法解析时返回null */
	public static JSONArray buildArray(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			// Callers have to null-check the result instead of catching JSONException.
			return null;
		}
	}
}
