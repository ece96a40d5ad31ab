/*
 * Singleton over one private SharedPreferences file. instance(Context) must run once to store the
 * application context; after that, the no-argument instance() works anywhere. The file is looked
 * up on every read and write.
 */
package com.galtalix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences文件"galtalix"）
 */
public class PreferenceUtils {

	private static final String NAME = "galtalix";

	private static PreferenceUtils instance = new PreferenceUtils();

	private Context context;

	private PreferenceUtils() {
	}

	/** 以应用的Context初始化，须先于instance()调用 */
	public static PreferenceUtils instance(Context context) {
		// Storing the application context instead of the one passed in keeps a finished Activity
		// from being held by this static.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public static PreferenceUtils instance() {
		if (instance.context == null) {
			throw new IllegalStateException("PreferenceUtils not inited, call GaltaLix.init first.");
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// apply queues the write to disk without blocking the caller; a read made immediately
		// afterwards already sees the new value.
		prefs().edit().putInt(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
