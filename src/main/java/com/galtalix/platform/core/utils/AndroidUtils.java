/*
 * Adds manifest meta-data reading to the shared utilities and keeps its own singleton. instance()
 * here returns this subclass, which still provides fetchUdid and the other inherited helpers.
 */
package com.galtalix.platform.core.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 聚合核心的Android工具，提示、进度框等沿用com.galtalix.utils.AndroidUtils
 */
public class AndroidUtils extends com.galtalix.utils.AndroidUtils {

	private static AndroidUtils instance = new AndroidUtils();

	public static AndroidUtils instance() {
		return instance;
	}

	/** 读取manifest中application的meta-data；数值（如"0"会存为Integer）转为字符串，没有时返回null */
	public String getMetaData(Activity activity, String key) {
		Bundle metaData = getApplicationInfo(activity).metaData;
		// When there is no meta-data Bundle or no such key, the result is null rather than an
		// exception.
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** 含meta-data的ApplicationInfo */
	public ApplicationInfo getApplicationInfo(Activity activity) {
		try {
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// A running activity's own package is installed, so the checked exception is rethrown
			// unchecked instead of being declared by callers.
			throw new IllegalStateException(e);
		}
	}
}
