/*
 * Tests FCManager from the game's side. Each test resets the core's static state before and after:
 * init flag, connection lists, user session, pay events, and PayManager's order fields set by
 * reflection. It initialises the core with a callback that records "id:msg" and often logs in
 * through the real login screen against the stub. Other connections are set up by writing config
 * properties and package meta-data, then calling ConnectionManager.buildConnection. Rec and Stat
 * record what gets relayed to them. stopResend interrupts PayManager's resend thread so it cannot
 * run into the next test.
 */
package com.galtalix.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.galtalix.FCCommonData;
import com.galtalix.GaltaLix;
import com.galtalix.SdkTestBase;
import com.galtalix.activity.FCContainerActivity;
import com.galtalix.activity.FCLoginActivity;
import com.galtalix.activity.FCPayActivity;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.platform.core.activity.WebViewActivity;
import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.connection.GaltaLixConnection;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.connection.StatisticsConnection;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.pay.PayManager;
import com.galtalix.platform.core.share.FCShareInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.RUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 聚合核心FCManager：游戏的调用经平台自己的连接(GaltaLixConnection)到事件码 */
@RunWith(RobolectricTestRunner.class)
public class FCManagerTest extends SdkTestBase {

	/**
	 * Points a server url at a local address so the requests fail and the error paths run.
	 */
	private static final String DEAD_URL = "http://127.0.0.1:1";

	/** 记录收到的转发调用的连接 */
	public static class Rec extends PlatformConnection {
		final List<String> calls = new ArrayList<String>();
		void rec(String m) { calls.add(m); }
		/**
		 * Succeeds at once with "sdk" plus the connection id, so a test can tell which connection
		 * paid; connection 2 gives "sdk2".
		 */
		@Override public void pay(Activity a, PayInfo p) { PayEvent.onPaySuccess(p.getGameOrderNO(), "sdk" + id); }
		@Override public void onStart(Activity a) { rec("onStart"); }
		@Override public void onPause(Activity a) { rec("onPause"); }
		@Override public void onResume(Activity a) { rec("onResume"); }
		@Override public void onRestart(Activity a) { rec("onRestart"); }
		@Override public void onStop(Activity a) { rec("onStop"); }
		@Override public void onDestroy(Activity a) { rec("onDestroy"); }
		@Override public void onNewIntent(Intent i) { rec("onNewIntent"); }
		/**
		 * Arguments are joined without separators: onActivityResult(game, 1, 2, null) records
		 * "onActivityResult12".
		 */
		@Override public void onActivityResult(Activity a, int q, int r, Intent d) { rec("onActivityResult" + q + r); }
		@Override public void onSaveInstanceState(Activity a, Bundle b) { rec("onSaveInstanceState"); }
		@Override public void onConfigurationChanged(Activity a, Configuration c) { rec("onConfigurationChanged"); }
		@Override public void trackEvent(Activity a, String e, String d) { rec("trackEvent:" + e + d); }
		@Override public void trackEnterZone(Activity a, String r, int z, boolean c) { rec("trackEnterZone:" + r + z + c); }
		@Override public void trackTutorialStart(Activity a) { rec("trackTutorialStart"); }
		@Override public void trackTutorialComplete(Activity a) { rec("trackTutorialComplete"); }
		@Override public void trackCreateCharacter(Activity a) { rec("trackCreateCharacter"); }
		@Override public void trackDownloadStart(Activity a) { rec("trackDownloadStart"); }
		@Override public void trackDownloadComplete(Activity a) { rec("trackDownloadComplete"); }
		@Override public void onRoleInfoLoaded(RoleInfo r) { rec("onRoleInfoLoaded:" + r.getRoleId()); }
		@Override public void setGLView(GLSurfaceView v) { rec("setGLView"); }
		@Override public void showAd(Activity a, String s) { rec("showAd:" + s); }
		/**
		 * Fixed answers, so FCManager's ad reward name and amount together read "gem5" when this
		 * connection serves them.
		 */
		@Override public String getAdRewardName(Activity a, String s) { return "gem"; }
		@Override public int getAdRewardAmount(Activity a, String s) { return 5; }
		@Override public void showFAQs(Activity a) { rec("showFAQs"); }
	}

	/** 记录收到的调用的统计连接 */
	public static class Stat extends StatisticsConnection {
		final List<String> calls = new ArrayList<String>();
		void rec(String m) { calls.add(m); }
		@Override public void onStart(Activity a) { rec("onStart"); }
		@Override public void onPause(Activity a) { rec("onPause"); }
		@Override public void onResume(Activity a) { rec("onResume"); }
		@Override public void onRestart(Activity a) { rec("onRestart"); }
		@Override public void onStop(Activity a) { rec("onStop"); }
		@Override public void onDestroy(Activity a) { rec("onDestroy"); }
		@Override public void onNewIntent(Intent i) { rec("onNewIntent"); }
		@Override public void onActivityResult(Activity a, int q, int r, Intent d) { rec("onActivityResult" + q + r); }
		@Override public void logEvent(Activity a, String e, String d) { rec("logEvent:" + e + d); }
		@Override public void trackEnterZone(Activity a, String r, int z, boolean c) { rec("trackEnterZone:" + r + z + c); }
		@Override public void trackTutorialStart(Activity a) { rec("trackTutorialStart"); }
		@Override public void trackTutorialComplete(Activity a) { rec("trackTutorialComplete"); }
		@Override public void trackCreateCharacter(Activity a) { rec("trackCreateCharacter"); }
		@Override public void trackDownloadStart(Activity a) { rec("trackDownloadStart"); }
		@Override public void trackDownloadComplete(Activity a) { rec("trackDownloadComplete"); }
		@Override public void onRoleInfoLoaded(RoleInfo r) { rec("onRoleInfoLoaded:" + r.getRoleId()); }
		/**
		 * Fields are joined without separators: order g1, product gem60, price 6.0, currency CNY
		 * and value 60.0 give "request:g1gem606.0CNY60.0".
		 */
		@Override public void onChargeRequest(String o, String p, double c, String t, double v) { rec("request:" + o + p + c + t + v); }
		@Override public void onChargeSuccess(String o, String p, double c, String t, double v) { rec("success:" + o + p + c + t + v); }
	}

	/** 每个测试如同新进程：核心的静态状态清空 */
	@Before
	public void setUpCore() throws Exception {
		// With the flag cleared, the next FCManager.init really builds connections instead of
		// taking the already-initialised path.
		FCManager.isInit = false;
		clearConnections();
		UserSession.clear();
		PayEvent.clear();
		// Clears PayManager's static order fields the same way the reload test imitates a restart.
		setPayManager("orders", null);
		setPayManager("orderFile", null);
	}

	/** 测试的连接不留给别的测试 */
	@After
	public void tearDownCore() throws InterruptedException {
		FCManager.isInit = false;
		clearConnections();
		stopResend();
	}

	/** 结束PayManager的补发线程（每20秒一轮，共5轮），免得留到下一个测试 */
	private static void stopResend() throws InterruptedException {
		// Finds threads by PayManager's class name in their current stack. Each one is
		// interrupted, then waited on for up to 5 s; this relies on the thread ending when
		// interrupted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(PayManager.class.getName())) {
				t.interrupt();
				t.join(5000);
			}
		}
	}

	private static void setPayManager(String field, Object value) throws Exception {
		// Static fields, so set() is given a null target.
		Field f = PayManager.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void clearConnections() {
		ConnectionManager.mAccountConnectionList.clear();
		ConnectionManager.mPayConnectionList.clear();
		ConnectionManager.mStatisticsConnectionList.clear();
		// The account connection is reset too, so buildConnection chooses it again from the
		// current meta-data.
		ConnectionManager.mAccountConnection = null;
	}

	/** 游戏调用FCManager.init（竖屏），事件记入results；之后两个接口地址指向服务端替身 */
	private void init() {
		// Records each event as "id:msg", for example "100:" for init success with an empty
		// message.
		FCManager.init(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "", (id, msg) -> results.add(id + ":" + msg));
		idle();
		// Overrides the urls init leaves, so both the GaltaLix and the core requests go to the
		// stub.
		CommonData.url = FCCommonData.url = server.getUrl();
	}

	private void metaData(String key, String value) {
		// Edits the app's meta-data in Robolectric's package manager; later init or
		// buildConnection calls read these keys.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putString(key, value);
	}

	/** 游戏打开的登录界面：打开时用设备账号快速登录 */
	private void openLogin() {
		// nextStarted consumes the login Intent, so each openLogin needs a new start of the
		// screen.
		Robolectric.buildActivity(FCLoginActivity.class, nextStarted(game)).setup();
	}

	/** 等到第n个登录结果(20x)；设备账号新建时先有的注册事件800不计 */
	private void waitForLogin(int n) throws Exception {
		// Counts results starting with "20", which covers 200, 201 and 202. The 800 entries are
		// removed only after the wait, so index checks that follow see login results alone.
		waitFor(() -> results.stream().filter(r -> r.startsWith("20")).count() == n);
		results.removeIf(r -> r.startsWith("800:"));
	}

	/** 登录到200，清空结果 */
	private void login() throws Exception {
		results.clear();
		FCManager.login(game, "");
		openLogin();
		waitForLogin(1);
		// The message is the failing result, so a 201 or 202 shows in the assertion text.
		assertTrue(results.get(0), results.get(0).startsWith("200:"));
		results.clear();
	}

	/**
	 * Kept in a field because the lambda in openPay must both poll for it and keep it once found.
	 */
	private Intent payIntent;

	/** 核心下单后游戏打开的GaltaLix支付界面 */
	private FCPayActivity openPay() throws Exception {
		payIntent = null;
		// The order is placed in the background, so nextStarted is polled. Once the Intent appears
		// it is stored, because a second nextStarted call would not return it again.
		waitFor(() -> payIntent != null || (payIntent = nextStarted(game)) != null);
		return Robolectric.buildActivity(FCPayActivity.class, payIntent).setup().get();
	}

	/** 点支付宝（支付渠道的第一项） */
	private static void clickAlipay(FCPayActivity pay) {
		GridView grid = pay.findViewById(RUtils.getViewId("fc_pay_choose_grideview"));
		// Builds the first item view through the adapter and clicks its channel button, like the
		// demo test.
		grid.getAdapter().getView(0, null, grid).findViewById(RUtils.getViewId("fc_pay_channel_btn")).performClick();
	}

	private static PayInfo payInfo(String gameOrderNO) {
		PayInfo p = new PayInfo();
		p.setGameOrderNO(gameOrderNO);
		p.setProductId("gem60");
		p.setProductName("60 gems");
		// Price 6 and amount 60 show up as 6.0 and 60.0 in Stat's charge records.
		p.setPrice(6);
		p.setAmount(60);
		return p;
	}

	private JSONObject msg(int i) throws Exception {
		// substring(4) skips the three-digit code and colon: "500:{...}" gives "{...}".
		return new JSONObject(results.get(i).substring(4));
	}

	@Test
	public void initBuildsTheConfiguredConnectionAndAnswers100() {
		// The default set-up uses connection 0, the GaltaLix connection, for both account and pay;
		// the answer is 100 with an empty message.
		init();
		assertEquals("[100:]", results.toString());
		assertTrue(ConnectionManager.mAccountConnection instanceof GaltaLixConnection);
		assertEquals(ConnectionManager.mPayConnectionList, ConnectionManager.mAccountConnectionList);
		assertEquals(0, FCManager.getLoginedPlatformId(""));
		assertEquals("0", FCManager.getPayChannel());
		assertTrue(FCManager.hasMemberCenter() && FCManager.hasLogout() && FCManager.needShowProductList(""));
		assertFalse(FCManager.hasExitView() || FCManager.needBind(""));

		List<String> again = new ArrayList<String>(); // 界面重建后再次init：新的回调收到100
		FCManager.init(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "", (id, msg) -> again.add(id + ":" + msg));
		idle();
		// The old callback got nothing new, so each init answers only the callback passed with it.
		assertEquals("[100:] [100:]", results + " " + again);
	}

	@Test
	public void initWithUndeclaredConnectionAnswers101AndCallsAskForInit() {
		// Connection 9 has no config entry, so init answers 101 and the core stays uninitialised.
		metaData("ACCOUNT_CONNECTION", "9");
		init();
		assertEquals("[101:{\"errDesc\":\"9's connection not found, hava you decaled it in 4iconfig.properties\"}]",
				results.toString());
		results.clear();
		FCManager.login(game, "");
		FCManager.autologin(game, "");
		FCManager.switchlogin(game, "");
		FCManager.pay(game, payInfo("g0"), "");
		FCManager.logout(game, "");
		FCManager.exit(game, "");
		FCManager.share(game, new FCShareInfo(), "");
		FCManager.memberCenter(game, "");
		idle();
		String first = "{\"errDesc\":\"call init first\"}";
		// Eight calls give seven results, each answering with its own error code and "call init
		// first". The pay error also carries the game order number.
		assertEquals(Arrays.asList("202:" + first, "202:" + first, "202:" + first,
				"502:{\"orderNO\":\"g0\",\"errDesc\":\"call init first\"}", "301:" + first, "402:" + first,
				"701:" + first), results);
		// Without init no screen opens, so nothing was started.
		assertNull(nextStarted(game));
	}

	@Test
	public void configuredPayConnectionsGoByWeightOrExtJsonConnection() throws Exception {
		init();
		results.clear();
		// A declared class that does not exist also makes buildConnection answer 101, naming the
		// class.
		CommonData.configProps.setProperty("9.conn", "com.galtalix.NoSuchConnection");
		metaData("PAY_CONNECTION", "0,9");
		clearConnections();
		ConnectionManager.buildConnection(game);
		assertTrue(results.toString(), results.get(0).startsWith("101:") && results.get(0).contains("NoSuchConnection"));

		results.clear();
		CommonData.configProps.setProperty("1.conn", Rec.class.getName());
		CommonData.configProps.setProperty("1.conn.weight", "5");
		CommonData.configProps.setProperty("2.conn", Rec.class.getName());
		CommonData.configProps.setProperty("2.conn.weight", "3");
		// Pay connections 2, 0 and 1. Connection 1 has weight 5 and connection 2 has weight 3, so
		// the default pay connection is 1.
		metaData("PAY_CONNECTION", "2,0,1");
		clearConnections();
		ConnectionManager.buildConnection(game);
		assertEquals("[100:]", results.toString());
		assertEquals(1, FCManager.getSpecifyPayConnection("").getId()); // 权重最大的在前
		assertEquals(2, FCManager.getSpecifyPayConnection("{\"connection\":2}").getId());
		// An unknown connection id in ext falls back to the default, connection 1.
		assertEquals(1, FCManager.getSpecifyPayConnection("{\"connection\":7}").getId());

		results.clear();
		FCManager.pay(game, payInfo("g3"), "{\"connection\":2}");
		// The pay goes to Rec id 2, which answers synchronously with "sdk2", so no waiting is
		// needed.
		assertEquals("[500:{\"orderNO\":\"g3\",\"sdkOrderNO\":\"sdk2\"}]", results.toString());
	}

	@Test
	public void relaysReachEachConnectionOnce() throws Exception {
		init();
		CommonData.configProps.setProperty("1.conn", Rec.class.getName());
		CommonData.configProps.setProperty("2.conn", Rec.class.getName());
		CommonData.configProps.setProperty("3.conn", Stat.class.getName());
		CommonData.configProps.setProperty("4.conn", Rec.class.getName());
		metaData("ACCOUNT_CONNECTION", "0,4,1"); // 账号连接1同时是支付连接，4只是账号连接
		metaData("PAY_CONNECTION", "0,1,2");
		metaData("STATISTICS_CONNECTION", "3");
		clearConnections();
		ConnectionManager.buildConnection(game);
		Rec account = (Rec) ConnectionManager.mAccountConnection;
		// Index 2 of the pay list "0,1,2" is connection 2, which is only a pay connection.
		Rec pay = (Rec) ConnectionManager.mPayConnectionList.get(2);
		Stat stat = (Stat) ConnectionManager.mStatisticsConnectionList.get(0);
		assertEquals(1, account.getId());

		FCManager.onStart(game);
		FCManager.onPause(game);
		FCManager.onResume(game);
		FCManager.onRestart(game);
		FCManager.onStop(game);
		FCManager.onDestroy(game);
		FCManager.onNewIntent(new Intent());
		FCManager.onActivityResult(game, 1, 2, null);
		FCManager.onSaveInstanceState(game, new Bundle());
		FCManager.onConfigurationChanged(game, new Configuration());
		FCManager.logEvent(game, "e", "v", "");
		FCManager.trackEnterZone(game, "r1", 3, true);
		FCManager.trackTutorialStart(game);
		FCManager.trackTutorialComplete(game);
		FCManager.trackCreateCharacter(game);
		FCManager.trackDownloadStart(game);
		FCManager.trackDownloadComplete(game);
		RoleInfo role = new RoleInfo();
		role.setRoleId("r1");
		FCManager.onRoleInfoLoaded(role, "");
		FCManager.setGLView(null);
		FCManager.showAd(game, "spot");
		FCManager.showFAQs(game);
		// Ad reward name and amount come from the account connection's fixed answers.
		assertEquals("gem5", FCManager.getAdRewardName(game, "spot") + FCManager.getAdRewardAmount(game, "spot"));

		String common = "onStart, onPause, onResume, onRestart, onStop, onDestroy, onNewIntent, onActivityResult12, ";
		String track = "trackEnterZone:r13true, trackTutorialStart, trackTutorialComplete, trackCreateCharacter, "
				+ "trackDownloadStart, trackDownloadComplete, onRoleInfoLoaded:r1";
		// logEvent("e","v") reaches platform connections as trackEvent "ev".
		String platform = common + "onSaveInstanceState, onConfigurationChanged, trackEvent:ev, " + track;
		// Connection 1 is in both the account and the pay lists but records each call once. Only
		// it, as the account connection, gets setGLView, showAd and showFAQs.
		assertEquals("[" + platform + ", setGLView, showAd:spot, showFAQs]", account.calls.toString());
		assertEquals("[" + platform + "]", pay.calls.toString());
		assertEquals("[" + platform + "]", ((Rec) ConnectionManager.mAccountConnectionList.get(1)).calls.toString());
		// The statistics connection gets logEvent instead of trackEvent, and no
		// onSaveInstanceState or onConfigurationChanged.
		assertEquals("[" + common + "logEvent:ev, " + track + "]", stat.calls.toString());
	}

	@Test
	public void loginSwitchloginAndAutologinAnswer200WithTheCoreUser() throws Exception {
		init();
		results.clear();
		FCManager.login(game, "");
		openLogin();
		waitForLogin(1);
		// The core user id is the GaltaLix user id with the prefix "0_". The token is the core's
		// own, which the next line checks differs from the GaltaLix session.
		String user = "{\"userId\":\"0_" + FCUserSession.instance().getUserId() + "\",\"token\":\""
				+ UserSession.instance().getToken() + "\",\"NetEaseUsername\":\"\"}";
		assertEquals("[200:" + user + "]", results.toString());
		assertFalse(UserSession.instance().getToken().equals(FCUserSession.instance().getSessionId()));

		FCManager.switchlogin(game, ""); // 注销后重新打开登录界面
		openLogin();
		// switchlogin opens the login screen again, and its quick login gives the second 200.
		waitForLogin(2);
		assertTrue(results.get(1).startsWith("200:{\"userId\":\"0_" + FCUserSession.instance().getUserId()));

		FCManager.autologin(game, ""); // 已登录：不开界面，核心重新校验
		waitForLogin(3);
		// autologin with a user already logged in answers without starting a screen.
		assertNull(nextStarted(game));
		assertTrue(results.get(2).startsWith("200:{\"userId\":\"0_" + FCUserSession.instance().getUserId()));
	}

	@Test
	public void loginCancelledAnswers201AndRefusedVerifyAnswers202() throws Exception {
		init();
		results.clear();
		FCCommonData.url = DEAD_URL; // 快速登录失败，界面留着
		FCManager.login(game, "");
		FCLoginActivity screen = Robolectric.buildActivity(FCLoginActivity.class, nextStarted(game)).setup().get();
		// The failed quick login shows a toast, which marks the screen as settled before back is
		// pressed.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		screen.onBackPressed();
		// Backing out of the login screen answers 201 at once.
		assertEquals("[201:]", results.toString());

		results.clear();
		FCCommonData.url = server.getUrl();
		// GaltaLix login succeeds against the stub, but the core's check fails, giving 202.
		CommonData.url = DEAD_URL; // 核心服务器连不上
		FCManager.login(game, "");
		openLogin();
		waitForLogin(1);
		assertTrue(results.toString(), results.get(0).startsWith("202:{\"errDesc\":"));
		assertFalse(GaltaLix.isLogined); // 校验失败时GaltaLix也注销
	}

	@Test
	public void payPaidAnswers500AndSendsTheOrderToTheCore() throws Exception {
		init();
		login();
		Stat stat = new Stat();
		ConnectionManager.mStatisticsConnectionList.add(stat);
		// The ext currency CNY ends up in the statistics records as the charge currency.
		FCManager.pay(game, payInfo("g1"), "{\"currency\":\"CNY\"}");
		FCPayActivity pay = openPay();
		// The pay screen's FCPayInfo carries the core's order number; the stub has it stored with
		// the game order g1.
		String coreOrderNO = ((FCPayInfo) payIntent.getSerializableExtra("payInfo")).getOrderNO();
		assertEquals("g1", server.order(coreOrderNO).getString("gameOrderNO"));
		// Sets the Alipay stub's next result so this payment succeeds instead of the default
		// cancel.
		PayTask.setNextResult("9000");
		clickAlipay(pay);
		// Two results are expected: 500 for the paid order, then 504 when the core confirms it.
		waitFor(() -> results.size() == 2);
		assertEquals("500", results.get(0).substring(0, 3));
		assertEquals("g1", msg(0).getString("orderNO"));
		// sdkOrderNO is the GaltaLix order, which the stub also knows.
		assertNotNull(server.order(msg(0).getString("sdkOrderNO"))); // GaltaLix的订单
		assertEquals("504:{\"orderNO\":\"g1\",\"errDesc\":\"订单已确认\"}", results.get(1));
		// The core order is marked recharged on the stub once the payment is reported.
		assertTrue(server.order(coreOrderNO).getBoolean("recharged"));
		assertEquals("[request:g1gem606.0CNY60.0, success:g1gem606.0CNY60.0]", stat.calls.toString());
	}

	@Test
	public void payCancelledAnswers501AndRefusedOrderAnswers502() throws Exception {
		init();
		results.clear();
		FCManager.pay(game, payInfo("g0"), ""); // 未登录核心：核心拒绝下单
		waitForResult();
		// Without a core login, the stub refuses the order for lacking userId, and no pay screen
		// opens.
		assertEquals("[502:{\"orderNO\":\"g0\",\"errDesc\":\"缺少参数 userId\"}]", results.toString());
		assertNull(nextStarted(game));

		login();
		FCManager.pay(game, payInfo("g2"), "");
		clickAlipay(openPay()); // 支付宝替身默认答取消
		waitForResult();
		// A cancel answers 501 with only the game order number.
		assertEquals("[501:{\"orderNO\":\"g2\"}]", results.toString());

		String[] order = new String[1]; // 核心下单的应答：下单时间与通知类型各归其位
		PayManager.instance(game).requestOrder(game, payInfo("g3"), 0, "", new PayManager.RequestOrderCallback() {
			@Override public void onSuccess(String orderTime, String orderNO, String ext, int notifyType) { order[0] = orderTime + " " + notifyType; }
			@Override public void onError(String errDesc) { order[0] = errDesc; }
		});
		waitFor(() -> order[0] != null);
		// A digits-only order time followed by notify type 0 shows each callback argument arrives
		// in its own place.
		assertTrue(order[0], order[0].matches("\\d+ 0"));
	}

	@Test
	public void logoutAnswers300AndExit400() throws Exception {
		init();
		login();
		FCManager.logout(game, "");
		// logout answers synchronously, so 300 is there without waiting, and GaltaLix is logged
		// out as well.
		assertEquals("[300:]", results.toString());
		assertFalse(GaltaLix.isLogined);
		FCManager.exit(game, "");
		assertEquals("[300:, 400:]", results.toString());
	}

	@Test
	public void roleInfoMergesSetFieldsAndShowsInTheMemberCenter() throws Exception {
		init();
		login();
		RoleInfo role = new RoleInfo();
		role.setRoleId("r1");
		role.setRoleName("Hero");
		role.setServerId("s1");
		role.setRoleLevel(10);
		FCManager.onRoleInfoLoaded(role, "");
		// A field left unset must not overwrite the stored one; money 0 is an explicit value and
		// does replace.
		role = new RoleInfo(); // 只设了角色名和金钱
		role.setRoleName("Hero2");
		role.setMoney(0);
		FCManager.onRoleInfoLoaded(role, "");
		RoleInfo merged = UserSession.instance().getRoleInfo();
		// VIP level was never set in either call, so it stays -1.
		assertEquals("r1 Hero2 s1 10 0 -1", merged.getRoleId() + " " + merged.getRoleName() + " " + merged.getServerId()
				+ " " + merged.getRoleLevel() + " " + merged.getMoney() + " " + merged.getVipLevel());

		FCManager.memberCenter(game, "");
		Intent intent = nextStarted(game);
		assertEquals(FCContainerActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("url");
		// The member-center url carries the GaltaLix user id as Uin and the merged role name, role
		// id and server id.
		assertTrue(url, url.startsWith(server.getUrl() + "/game/Appcenter/index?Uin=" + FCUserSession.instance().getUserId())
				&& url.contains("&rolename=Hero2&roleid=r1&ztag=s1&"));
	}

	@Test
	public void webViewAndLocalViewOpenTheirIntents() {
		// Needs no init. The getter defaults (false, true, -9) differ from the expected values, so
		// a missing extra fails the check.
		FCManager.WebView(game, "http://example.com/a", true, false);
		Intent web = nextStarted(game);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/a true false " + FCManager.screenOrientation,
				web.getStringExtra("url") + " " + web.getBooleanExtra("horizontalScrollBarEnabled", false) + " "
						+ web.getBooleanExtra("verticalScrollBarEnabled", true) + " " + web.getIntExtra("orientation", -9));
		FCManager.LocalView(game, "file:///sdcard/a.txt");
		Intent view = nextStarted(game);
		// LocalView hands the file url to a plain ACTION_VIEW Intent.
		assertEquals(Intent.ACTION_VIEW + " file:///sdcard/a.txt", view.getAction() + " " + view.getData());
	}

	@Test
	public void keptOrdersAreReloadedFromTheFileAndResent() throws Exception {
		init();
		results.clear();
		// With the core unreachable, the recharge fails and the order is kept for resending.
		CommonData.url = DEAD_URL; // 核心服务器连不上：订单留在文件里
		PayManager.instance(game).rechargeOrder(payInfo("g9"), 0, "");
		File file = new File(game.getApplicationInfo().dataDir, "orders");
		waitFor(() -> {
			// onDestroy is called every round because it writes the kept orders to the file. The
			// loop waits until the file shows one resend attempt.
			FCManager.onDestroy(game); // 游戏退出时保存订单
			try {
				return new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"resendCount\":\"1\"");
			} catch (Exception e) {
				return false;
			}
		});
		stopResend();
		// Stopping the resend thread and clearing the in-memory orders imitates a fresh process,
		// so the order can only come back from the file.
		setPayManager("orders", null); // 重新启动
		CommonData.url = server.getUrl();
		PayManager.instance(game).rechargeMissingOrders();
		waitForResult();
		// The reloaded order g9 is resent to the stub, which answers 504 with its error text.
		assertEquals("[504:{\"orderNO\":\"g9\",\"errDesc\":\"订单不存在\"}]", results.toString());
	}
}
