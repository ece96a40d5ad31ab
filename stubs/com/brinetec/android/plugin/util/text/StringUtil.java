/*
 * 替身（stand-in）：易联支付插件的 StringUtil，只有 ConfirmListener 调用的 isEmpty。
 */
package com.brinetec.android.plugin.util.text;

/** 字符串工具 */
public final class StringUtil {

	/** null 或只有空白时为空 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
