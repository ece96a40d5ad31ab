/*
 * Calls GaltaLix.init twice on one activity. The first call, with an empty appId, must fail at
 * once through the callback. The second, with full settings, must report success, after which
 * FCCommonData holds the stored config. The callback writes into a shared StringBuilder, so each
 * step's outcome is compared as text.
 */
package com.galtalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galtalix.FCCallbackListener.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GaltaLix.init：参数校验与初始化 */
@RunWith(RobolectricTestRunner.class)
public class GaltaLixInitTest {

	private final StringBuilder result = new StringBuilder();

	/**
	 * Every callback made here appends to the same buffer, e.g. an error becomes
	 * "error:<message>;".
	 */
	private InitCallback callback() {
		return new InitCallback() {
			public void onSuccess() { result.append("success;"); }
			public void onError(String errorMsg) { result.append("error:").append(errorMsg).append(';'); }
		};
	}

	/**
	 * Only appId varies; the key, the WeChat id and the landscape orientation stay filled, so the
	 * empty-field check is the only one that can fail.
	 */
	static FCConfigInfo config(String appId) {
		FCConfigInfo info = new FCConfigInfo();
		info.setAppId(appId);
		info.setAppKey("demo-key");
		info.setWXAppId("wx-demo");
		info.setScreenOrientation(GaltaLix.FC_SCREEN_ORIENTATION_LANDSCAPE);
		return info;
	}

	@Test
	public void initChecksParamsThenSetsUp() throws Exception {
		// isInit is a private static field, so it is reset through reflection.
		java.lang.reflect.Field isInit = GaltaLix.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.set(null, false); // 同一JVM中别的测试可能已初始化
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GaltaLix.instance().init(activity, config(""), callback());
		// Checked without idling the looper: the parameter error is reported synchronously.
		assertEquals("error:appId or appKey or wxAppId is empty.;", result.toString());

		result.setLength(0);
		GaltaLix.instance().init(activity, config("demo-app"), callback());
		// Success is seen only after the main looper runs, so setup completes through posted work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("success;", result.toString());
		assertEquals("demo-app", FCCommonData.appId);
		assertEquals(GaltaLix.FC_SCREEN_ORIENTATION_LANDSCAPE, FCCommonData.screenOrientation);
		// With no mode given, the config defaults to release with an https server address.
		assertEquals("release", FCCommonData.mode);
		assertTrue(FCCommonData.url, FCCommonData.url.startsWith("https://"));
	}
}
