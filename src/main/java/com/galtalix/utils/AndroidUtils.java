/*
 * Shared Android helpers: a device id, toasts for network errors, and a single app-wide progress
 * dialog tracked together with the screen and FCThread that own it. All progress state is static
 * and is touched only on the UI thread. showProgress replaces any open dialog, closeProgress and
 * cancelProgress act only for the owning screen, and dismiss clears all three fields together.
 */
package com.galtalix.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.galtalix.widget.FCProgressDialog;

import java.io.IOException;
import java.util.UUID;

/**
 * Android相关工具。提示和进度框可在后台线程调用，均转到UI线程执行
 */
public class AndroidUtils {

	private static final String UDID_KEY = "udid";

	private static AndroidUtils instance = new AndroidUtils();

	/** 当前显示的进度框及其所属界面、线程，只在UI线程读写 */
	private static FCProgressDialog progressDialog;
	private static Activity progressActivity;
	private static FCThread progressThread;

	protected AndroidUtils() {
	}

	public static AndroidUtils instance() {
		return instance;
	}

	/** 设备唯一标识：ANDROID_ID，取不到时生成UUID并保存在本地 */
	public String fetchUdid(Context context) {
		// ANDROID_ID is tried first; only when it is empty does the code fall back to a stored
		// random id.
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!StringUtils.isEmpty(udid)) {
			return udid;
		}
		PreferenceUtils prefs = PreferenceUtils.instance(context);
		udid = prefs.getString(UDID_KEY, null);
		if (StringUtils.isEmpty(udid)) {
			// Dashes are stripped, leaving 32 hex characters. Saving the value makes later calls
			// return the same id.
			udid = UUID.randomUUID().toString().replace("-", "");
			prefs.putString(UDID_KEY, udid);
		}
		return udid;
	}

	/** 通用异常处理：网络异常（异常链中有IOException）时提示并返回true，其余返回false由调用方处理 */
	public boolean commonExceptionFilter(Activity activity, Exception e) {
		// Walks the cause chain, so an exception that wraps an IOException also counts as a
		// network failure.
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof IOException) {
				showToast(activity, "网络连接失败，请检查网络后重试", Toast.LENGTH_LONG);
				return true;
			}
		}
		return false;
	}

	public static void showToast(final Activity activity, final String msg, final int duration) {
		activity.runOnUiThread(() -> Toast.makeText(activity, msg, duration).show());
	}

	/** 显示进度框；进度框被取消或界面已关闭时标记线程已销毁 */
	public static void showProgress(final Activity activity, final String title, final String msg,
			final boolean cancelable, final boolean cancelOnTouchOutside, final FCThread thread) {
		activity.runOnUiThread(() -> {
			// A finishing screen gets no dialog, and its thread is marked destroyed so that it
			// stops calling back.
			if (activity.isFinishing()) {
				thread.setDestory(true);
				return;
			}
			try {
				// Clears any previous dialog first, so at most one progress dialog is tracked at a
				// time.
				dismiss();
				FCProgressDialog dialog = FCProgressDialog.createDialog(activity);
				dialog.setTitle(title);
				dialog.setMessage(msg);
				dialog.setCancelable(cancelable);
				dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
				// Cancelling with the back key or an outside touch marks the worker as destroyed.
				dialog.setOnCancelListener(d -> thread.setDestory(true));
				dialog.show();
				progressDialog = dialog;
				progressActivity = activity;
				progressThread = thread;
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** 关闭该界面的进度框 */
	public static void closeProgress(final Activity activity) {
		activity.runOnUiThread(() -> {
			// Compares by identity, so one screen closing its progress cannot dismiss a dialog
			// that another screen opened later.
			if (progressActivity == activity) {
				dismiss();
			}
		});
	}

	/** 界面销毁时调用（UI线程）：关闭其进度框并标记其线程已销毁 */
	public static void cancelProgress(Activity activity) {
		// Runs directly rather than through runOnUiThread, because onDestroy already executes on
		// the UI thread.
		if (progressActivity == activity) {
			progressThread.setDestory(true);
			dismiss();
		}
	}

	private static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The fields are cleared even if the dialog was already hidden, so no stale screen
		// reference is kept.
		progressDialog = null;
		progressActivity = null;
		progressThread = null;
	}
}
