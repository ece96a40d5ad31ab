/*
 * 替身（stand-in）：易联支付插件的 JsBridge。真插件经它把结果交给网页里的 JS；
 * 这里只是安全键盘回调插件的接口，由 BrinetecPluginLoadingActivity 实现。
 */
package com.brinetec.android.plugin.bridge;

/** 安全键盘回调插件 */
public interface JsBridge {

	/**
	 * 键盘输入完成
	 * @param code	0 成功，其他失败
	 * @param length	密码明文长度
	 * @param pwd	加密后的密码
	 */
	void exeJsMethodFromFuncs(String callbackId, int code, String msg, int length, String pwd);
}
