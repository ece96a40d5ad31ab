/*
 * Shared Robolectric setup for SDK tests. A stub platform server starts once per JVM. Before each
 * test, the SDK is logged out, a fresh Activity is built, GaltaLix is initialised on it, and the
 * SDK url is pointed at the stub. The three callbacks append tagged strings to results in arrival
 * order, so tests compare outcomes as text. Background requests are awaited with waitFor, which
 * drains the main looper between sleeps. nextStarted reads the Intent an Activity launched, so a
 * test can build that screen itself.
 */
package com.galtalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galtalix.FCCallbackListener.InitCallback;
import com.galtalix.FCCallbackListener.LoginCallback;
import com.galtalix.FCCallbackListener.PayCallback;
import com.galtalix.FCCallbackListener.RegisterCallback;
import com.galtalix.stub.PlatformServer;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

/** 测试公共部分：服务端替身、游戏Activity、回调记录 */
public abstract class SdkTestBase {

	/**
	 * Static, so the first test starts the stub and every later test in the same JVM reuses it; it
	 * is never stopped here.
	 */
	protected static PlatformServer server;
	protected Activity game;
	/** 回调结果，按顺序记录，如 "login:Uin,token,username" */
	protected final List<String> results = new ArrayList<String>();

	protected final LoginCallback loginCallback = new LoginCallback() {
		public void onSuccess(String fcId, String token, String username) { results.add("login:" + fcId + "," + token + "," + username); }
		public void onError(String errorMsg) { results.add("loginError:" + errorMsg); }
		public void onCancle() { results.add("loginCancel"); }
	};
	protected final RegisterCallback registerCallback = new RegisterCallback() {
		public void onSuccess(String username) { results.add("register:" + username); }
		public void onError(String errorMsg) { results.add("registerError:" + errorMsg); }
		public void onCancle() { results.add("registerCancel"); }
	};
	protected final PayCallback payCallback = new PayCallback() {
		public void onSuccess(String fcOrderId) { results.add("pay:" + fcOrderId); }
		public void onError(String errorMsg) { results.add("payError:" + errorMsg); }
		public void onCancle() { results.add("payCancel"); }
	};

	@Before
	public void setUpSdk() throws Exception {
		if (server == null) {
			server = PlatformServer.start(0);
			server.addApp("demo-app", "demo-key");
		}
		// Logging out before init keeps a login left by an earlier test from leaking into this
		// one.
		GaltaLix.instance().logout();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GaltaLix.instance().init(game, GaltaLixInitTest.config("demo-app"), new InitCallback() {
			public void onSuccess() {}
			// An init error becomes an AssertionError when the callback runs, instead of leaving
			// the test to continue half set up.
			public void onError(String errorMsg) { throw new AssertionError(errorMsg); }
		});
		// Runs the work init posted to the main thread, so its callback has run before the next
		// steps.
		idle();
		PreferenceUtils.instance(game); // 已初始化过的 init 直接返回，本地存储换成本测试的（空的）
		// Rebuilds the account list from the now empty local store, so no accounts from earlier
		// tests remain.
		FCUserSession.instance().buildAccountInfosFromCache();
		// Set after init, so whatever url init left behind is replaced by the stub's.
		FCCommonData.url = server.getUrl();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 后台线程（网络请求）结束前反复处理主线程消息，最多5秒 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each sleep, so an already true condition returns at
		// once. Otherwise it gets 250 rounds of 20 ms plus looper work.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** 等到有回调结果 */
	protected void waitForResult() throws InterruptedException {
		waitFor(() -> !results.isEmpty());
	}

	/** 游戏（或某界面）启动的下一个界面的Intent */
	protected static Intent nextStarted(Activity from) {
		// Returns null when nothing was started. Robolectric removes the Intent it returns, so a
		// second call finds the next one.
		return shadowOf(from).getNextStartedActivity();
	}
}
