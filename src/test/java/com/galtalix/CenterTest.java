/*
 * Drives the member center, role info, the floating icon and logout through GaltaLix calls made as
 * the game would, against the test server. Each test logs in through login(), which registers a
 * fresh account and fills FCUserSession the way the login screen does, then reads the intents the
 * game started via nextStarted. The member center test follows the signed URL both to the server
 * page and into FCContainerActivity. The float view test feeds raw touch events. The last test
 * checks that logout from a non-main thread still clears the session, so a later pay call is
 * refused.
 */
package com.galtalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galtalix.activity.FCContainerActivity;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.user.FCRoleInfo;
import com.galtalix.user.FCUserSession;
import com.galtalix.web.FCWebApiImpl;
import com.galtalix.widget.FCFloatView;
import com.galtalix.widget.FCFloatViewBak;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 会员中心、角色信息、悬浮图标、注销 */
@RunWith(RobolectricTestRunner.class)
public class CenterTest extends SdkTestBase {

	/**
	 * Counts accounts made in this JVM so each login() gets a new name: center1, center2 and so
	 * on.
	 */
	private static int accounts;

	/** 经服务端注册，如登录界面成功时那样保存会话 */
	private String login() throws Exception {
		String username = "center" + (++accounts);
		JSONObject data = FCWebApiImpl.instance().register(username, "secret1", "").getJSONObject("data");
		FCUserSession.instance().setUserId(data.getString("Uin"));
		FCUserSession.instance().setSessionId(data.getString("SessionId"));
		FCUserSession.instance().setUsername(username);
		// Sets the logged-in flag directly; without it pay refuses with the login-first error, as
		// PayTest shows.
		GaltaLix.isLogined = true;
		return username;
	}

	@Test
	public void memberCenterOpensSignedUrlWithRole() throws Exception {
		String username = login();
		FCRoleInfo role = new FCRoleInfo();
		// The space in the role name checks that it survives URL encoding: getQueryParameter
		// decodes it back to "剑 客".
		role.setRoleName("剑 客");
		role.setRoleId("r7");
		role.setServerId("s3");
		GaltaLix.instance().setRoleInfo(role);
		GaltaLix.instance().openMemberCenter(game);
		Intent intent = nextStarted(game);
		String url = intent.getStringExtra("url");
		Uri uri = Uri.parse(url);
		assertEquals(FCUserSession.instance().getUserId(), uri.getQueryParameter("Uin"));
		assertEquals("剑 客", uri.getQueryParameter("rolename"));
		// 服务端认可签名，页面写出用户与角色
		try (InputStream in = new URL(url).openStream()) {
			// Read as UTF-8 so the Chinese user and role text compares exactly.
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("用户: " + username) && page.contains("角色: 剑 客 (r7) 服务器: s3"));
		}
		// The same intent goes into FCContainerActivity, which inherits all its setup from
		// WebViewActivity, so its requested orientation comes from the intent's orientation extra.
		Activity center = Robolectric.buildActivity(FCContainerActivity.class, intent).setup().get();
		assertEquals(GaltaLix.FC_SCREEN_ORIENTATION_LANDSCAPE, center.getRequestedOrientation());
		// Child 1 of the root is the WebView because WebViewActivity adds the title bar first; the
		// shadow reports the URL passed to loadUrl.
		ViewGroup root = (ViewGroup) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
	}

	private static void touch(FCFloatView v, int action, float x, float y) {
		// Down time and event time are equal, which is enough for single events dispatched
		// straight to the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void floatViewTapOpensMemberCenterAndDragKeepsPlace() throws Exception {
		GaltaLix.instance().showFloatView(game);
		idle();
		// Showing before login must leave the icon detached; idle() first lets any posted work
		// run.
		assertFalse("未登录不显示", FCFloatView.instance(game).isAttachedToWindow());
		login();
		GaltaLix.instance().showFloatView(game);
		idle();
		FCFloatView v = FCFloatView.instance(game);
		assertTrue(v.isAttachedToWindow());
		v.show(); // 界面恢复时再显示
		// Repeated show calls, on FCFloatViewBak as well, are exercised here with no check beyond
		// not throwing.
		FCFloatViewBak.instance(game).show();
		FCFloatViewBak.instance(game).show();
		// 轻点：打开会员中心，未设角色时角色参数为空
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		String url = nextStarted(game).getStringExtra("url");
		// With no role set, the role query values are empty strings.
		assertTrue(url, url.contains("rolename=&roleid=&ztag=&"));
		// 拖动：位置存下，下次显示时沿用
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_MOVE, 100, 150);
		touch(v, MotionEvent.ACTION_UP, 150, 200);
		// The place is read after a hide and a new show, so it must come from the saved drag
		// position.
		GaltaLix.instance().hideFloatView(game);
		idle();
		assertFalse(v.isAttachedToWindow());
		GaltaLix.instance().showFloatView(game);
		idle();
		FCFloatView shown = FCFloatView.instance(game);
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) shown.getLayoutParams();
		assertEquals(140, place.x);
		assertEquals(game.getResources().getDisplayMetrics().heightPixels - 200 - 10, place.y);
		// 注销时隐藏
		GaltaLix.instance().logout();
		idle();
		assertFalse(shown.isAttachedToWindow());
	}

	@Test
	public void logoutAfterHideFromGameThreadThenPayRefused() throws Exception {
		login();
		GaltaLix.instance().showFloatView(game);
		idle();
		GaltaLix.instance().hideFloatView(game);
		idle();
		// 游戏线程（如cocos2d的GL线程）调用注销
		Thread t = new Thread(GaltaLix.instance()::logout);
		t.start();
		// join() and then idle(): logout must have run on its own thread, and whatever it posted
		// to the main looper must have run, before the session is checked.
		t.join();
		idle();
		assertNull(FCUserSession.instance().getUserId());
		FCPayInfo payInfo = new FCPayInfo();
		// A valid price, so the only reason left for refusal is the missing login.
		payInfo.setFenPrice(100);
		GaltaLix.instance().pay(game, payInfo, payCallback);
		assertEquals("[payError:Call GaltaLix.login first.]", results.toString());
	}
}
