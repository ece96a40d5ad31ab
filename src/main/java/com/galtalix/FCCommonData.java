/*
 * Holds SDK-wide settings in static fields, which init fills from an FCConfigInfo and the calling
 * Activity. init picks the debug or release host and port to build an https base url and sets mode
 * to "debug" or "release". It then copies the app credentials and screen orientation. Until init
 * runs, url, uniqueKey, mode and the credentials stay null.
 */
package com.galtalix;

import android.app.Activity;

import com.galtalix.utils.AndroidUtils;

/**
 * sdk全局参数数据
 * 
 */
public class FCCommonData {

	public static final String VERSION = "1.0.0";
	
	public static final String KEY_MODE = "MODE";
	
	/** 线上地址 */
	public static final String HOST = "api.gamesdk.example";
	public static final String PORT = "443";
	public static String url;
	public static String uniqueKey;
	public static String mode;

	/** 测试地址 */
	public static final String HOST_DEBUG = "api.gamesdk.example";
	public static final String PORT_DEBUG = "443";
	public static boolean debug = false;

	/** 游戏开发平台设置参数 */
	public static String appId;
	public static String appKey;
	public static String wxAppId;
	public static int screenOrientation = GaltaLix.FC_SCREEN_ORIENTATION_PORTRAIT;

	/** 本地存储的key */
	public static final String ACCOUNT_TYPE_KEY = "accountType";

	/** 短信集成类型定义 */
	public static final int SENDSMS_TYPE_PHONEREGISTER = 1;
	public static final int SENDSMS_TYPE_BIND = 2;
	public static final int SENDSMS_TYPE_FORGOTPASSWORD = 3;
	
	/** 账户登录方式定义 */
	public static final int ACCOUNT_TYPE_LOCAL = 1;
	public static final int ACCOUNT_TYPE_GALTALIX = 2;
	
	/**
	 * Exceptions from fetchUdid reach the caller.
	 */
	public static void init(Activity context, FCConfigInfo info) throws Exception {
		
		if (info.isDebug()) {
			url = "https://" + HOST_DEBUG + ":" + PORT_DEBUG;
			debug = true;
			mode = "debug";
		} else {
			url = "https://" + HOST + ":" + PORT;
			mode = "release";
		}
		
		// Runs after url is set, so a throw here leaves url and mode updated but the credentials
		// unchanged.
		uniqueKey = AndroidUtils.instance().fetchUdid(context);
		appId = info.getAppId();
		appKey = info.getAppKey();
		wxAppId = info.getWXAppId();
		screenOrientation = info.getScreenOrientation();
	}
}
