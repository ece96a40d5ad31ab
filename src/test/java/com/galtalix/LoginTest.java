/*
 * Plays each login screen as a player would, against the test server: typing into fields found by
 * resource name, clicking, and waiting for toasts and callback results. Every screen is reached
 * through open() or screen(), which defuse the quick login the screen runs on start by pointing
 * the server URL at an unreachable address until the network toast appears. Callback results
 * collect in results as strings such as "login:uin,...,username". saved() reads the locally stored
 * accounts as "username,password,type". Usernames and phone numbers come from a shared counter, so
 * each test uses new ones.
 */
package com.galtalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galtalix.activity.FCActivationActivity;
import com.galtalix.activity.FCForgotPasswordActivity;
import com.galtalix.activity.FCLoginActivity;
import com.galtalix.activity.FCPhoneLoginActivity;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.RUtils;
import com.galtalix.web.FCWebApiImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A2 登录：GaltaLix.login 打开的各登录界面，如玩家那样填写、点击 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {

	private static final String PW = "pass123";
	/**
	 * The counter is seeded from the clock in the range 0 to 8999, so names and numbers start
	 * differently each run; name() and phone() both advance it.
	 */
	private static int seq = (int) (System.currentTimeMillis() % 9000);

	@Test
	public void quickLogin() throws Exception {
		FCLoginActivity a = open();
		click(a, "fc_local_login_btn");
		// Quick login calls back twice, register then login, so the test waits for both.
		waitFor(() -> results.size() == 2);
		String uin = FCUserSession.instance().getUserId();
		assertEquals("register:fc" + uin, results.get(0)); // 新设备建号
		assertTrue(results.get(1), results.get(1).matches("login:" + uin + ",\\w+,fc" + uin));
		assertTrue(a.isFinishing());
		// Quick-login accounts are stored as "fc<uin>" with an empty password and type 1.
		assertEquals("fc" + uin + ",,1", saved().get(0));
		// 已登录：再调 login 立即成功，不开界面
		GaltaLix.instance().login(game, loginCallback, registerCallback);
		// The third result repeats the second exactly, and nothing is started.
		assertEquals(results.get(1), results.get(2));
		assertNull(nextStarted(game));
	}

	@Test
	public void accountLogin() throws Exception {
		String u = user();
		FCLoginActivity a = open();
		click(a, "fc_go_login_btn");
		submit(a, u, PW, null);
		assertLogin(u);
		assertTrue(a.isFinishing());
		// Account logins are saved with their password and type 2.
		assertEquals(Arrays.asList(u + "," + PW + ",2"), saved());
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		String u = user();
		FCLoginActivity a = open();
		click(a, "fc_go_login_btn");
		// Each refusal is checked in order, and toast() clears each message so the next wait sees
		// only its own. "ab" fails the name format and "12345" the password format; "wrong99"
		// passes both and is refused by the server.
		submit(a, "", "", null);
		toast("用户名不能为空");
		submit(a, u, "", null);
		toast("密码不能为空");
		submit(a, "ab", PW, null);
		toast("用户名格式不正确");
		submit(a, u, "12345", null);
		toast("密码格式不正确");
		submit(a, u, "wrong99", null);
		toast("登录失败");
		// No refusal reaches the callbacks, and the screen stays open.
		assertTrue(results.isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void register() throws Exception {
		String u = name();
		FCLoginActivity a = open();
		click(a, "fc_go_register_btn");
		submit(a, u, PW, PW);
		waitFor(() -> results.size() == 2);
		// remove(0) drops the register entry so assertLogin sees only the login one.
		assertEquals("register:" + u, results.remove(0));
		assertLogin(u);
		assertEquals(u + "," + PW + ",2", saved().get(0));
	}

	@Test
	public void registerRefusesBadRepeatAndTakenName() throws Exception {
		String u = user();
		FCLoginActivity a = open();
		click(a, "fc_go_register_btn");
		// name() gives names not yet on the server, so only the repeat check can fail; the last
		// submit reuses a user() name, which is already registered.
		submit(a, name(), PW, "");
		toast("确认密码不能为空");
		submit(a, name(), PW, "pass124");
		toast("两次输入的密码不一致");
		submit(a, u, PW, PW);
		toast("用户名已被注册");
		// A taken name is also reported to the register callback, unlike the local input checks.
		assertEquals(Arrays.asList("registerError:用户名已被注册"), results);
	}

	@Test
	public void autoLoginWithSavedAccount() throws Exception {
		String u = user();
		// With a saved account the screen shows it as current and hides the quick login button.
		FCUserSession.instance().addOrFrontAccountInfo(u + "," + PW + ",2");
		FCLoginActivity a = open();
		assertEquals(u, current(a));
		assertEquals(View.GONE, v(a, "fc_local_login_btn").getVisibility());
		// With a saved account this button logs straight in with it.
		click(a, "fc_go_login_btn");
		assertLogin(u);
	}

	@Test
	public void autoLoginWithStalePasswordGoesToLoginPage() throws Exception {
		String u = user();
		FCUserSession.instance().addOrFrontAccountInfo(u + ",old1234,2");
		FCLoginActivity a = open();
		click(a, "fc_go_login_btn");
		// A saved password the server rejects sends the screen to the login page (switcher child
		// 1) with the name filled in.
		toast("用户名或密码错误");
		assertEquals(1, ((ViewSwitcher) v(a, "fc_login_switcher")).getDisplayedChild());
		assertEquals(u, text(a, "fc_username_et"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void chooserPicksDeletesAndOffersOtherAccount() throws Exception {
		String x = name(), y = name(), z = name();
		// Added in the order z, y, x: each addition goes to the front, so x ends up current and
		// the chooser lists y then z.
		for (String s : new String[] { z, y, x })
			FCUserSession.instance().addOrFrontAccountInfo(s + "," + PW + ",2");
		FCLoginActivity a = open();
		assertEquals(x, current(a));
		ListView list = chooser(a); // 列出当前账号以外的账号，最后一项为"使用其他账号登录"
		assertEquals(Arrays.asList(y, z, null), items(list));
		// Picking y makes it current and closes the popup; the old current account, x, moves into
		// the list.
		list.performItemClick(null, 0, 0);
		assertEquals(y, current(a));
		assertFalse(popup().isShowing());
		list = chooser(a);
		assertEquals(Arrays.asList(x, z, null), items(list));
		// Deletes z (row 1) through the delete button inside its own row.
		list.getAdapter().getView(1, null, list).findViewById(RUtils.getViewId("fc_account_delete")).performClick();
		assertEquals(Arrays.asList(x, null), items(list));
		// 重开界面：账号从本地存储读回
		a.finish();
		a = open();
		assertEquals(y, current(a));
		list = chooser(a);
		assertEquals(Arrays.asList(x, null), items(list));
		// Row 1 is now the null entry, which switches to the login page.
		list.performItemClick(null, 1, 1);
		assertEquals(1, ((ViewSwitcher) v(a, "fc_login_switcher")).getDisplayedChild());
	}

	@Test
	public void activationThenLogin() throws Exception {
		String u = user();
		// The server will answer this name's login with an activation request.
		server.markNeedsActivation(u);
		FCLoginActivity a = open();
		click(a, "fc_go_login_btn");
		submit(a, u, PW, null);
		// Waits for the login screen to start the activation screen from the background response.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = nextStarted(a);
		FCActivationActivity act = build(FCActivationActivity.class, i);
		// A wrong code is refused; the code the server last issued for this name passes.
		type(act, "fc_activation_et", "000000");
		click(act, "fc_activation_submit_btn");
		toast("激活失败");
		type(act, "fc_activation_et", server.lastCode(u));
		click(act, "fc_activation_submit_btn");
		waitFor(act::isFinishing);
		assertTrue(results.isEmpty());
		// The login result only arrives once the login screen receives the activation screen's
		// result, which the test hands over itself.
		shadowOf(a).receiveResult(i, shadowOf(act).getResultCode(), null);
		assertLogin(u);
	}

	@Test
	public void phoneLogin() throws Exception {
		String p = phone();
		FCLoginActivity a = open();
		click(a, "fc_phone_login_tv");
		// Opening phone login finishes the login screen and starts the phone screen.
		assertTrue(a.isFinishing());
		FCPhoneLoginActivity ph = build(FCPhoneLoginActivity.class, nextStarted(a));
		type(ph, "fc_phone", p);
		click(ph, "fc_sendmessage_btn");
		toast("验证码已发送");
		type(ph, "fc_smscode", "000000");
		click(ph, "fc_submit_btn");
		toast("验证码错误");
		type(ph, "fc_smscode", server.lastCode(p));
		click(ph, "fc_submit_btn");
		assertLogin(p);
		// Phone logins are saved under the phone number.
		assertTrue(saved().get(0).startsWith(p + ","));
	}

	@Test
	public void forgotPasswordThenLoginWithNewOne() throws Exception {
		String p = phone();
		FCWebApiImpl.instance().sendSMS(p, "", 1);
		FCWebApiImpl.instance().phoneLogin(p, server.lastCode(p)); // 绑定此手机号的账号
		FCForgotPasswordActivity f = forgot(open());
		resetPassword(f, 1, p, "验证码已发送");
		// Back from the forgot-password page restarts the login screen from the game, and screen()
		// builds and defuses it again.
		f.onBackPressed();
		FCLoginActivity a = screen(nextStarted(game));
		click(a, "fc_go_login_btn");
		// The phone number now works as a username with the new password.
		submit(a, p, "newpw99", null);
		assertLogin(p);
	}

	@Test
	public void forgotPasswordByEmailAndTypeRequired() throws Exception {
		String u = name(), mail = u + "@mail.test";
		FCWebApiImpl.instance().register(u, PW, mail);
		FCForgotPasswordActivity f = forgot(open());
		type(f, "fc_username_et", mail);
		// Sending before a type is chosen is refused with a prompt.
		click(f, "fc_sendmessage_btn");
		toast("请选择手机号或邮箱");
		resetPassword(f, 2, mail, "验证码已发送到邮箱");
		// Ends by logging in on the server with the new password.
		FCWebApiImpl.instance().login(u, "newpw99");
	}

	@Test
	public void backCancels() throws Exception {
		FCLoginActivity a = open();
		click(a, "fc_go_register_btn");
		// The back image on the register page returns to switcher child 0.
		click(a, "fc_login_back_image");
		assertEquals(0, ((ViewSwitcher) v(a, "fc_login_switcher")).getDisplayedChild());
		a.onBackPressed();
		// Leaving the register page and then the screen gives registerCancel then loginCancel.
		assertEquals(Arrays.asList("registerCancel", "loginCancel"), results);
		assertTrue(a.isFinishing());
		// 手机登录、忘记密码页返回：重开登录界面
		for (String entry : new String[] { "fc_phone_login_tv", "fc_forgotpassword_tv" }) {
			a = open();
			click(a, entry);
			// Each loop entry opens its page, presses back on it, and expects the game to start
			// FCLoginActivity again.
			Class<? extends Activity> c = entry.contains("phone") ? FCPhoneLoginActivity.class : FCForgotPasswordActivity.class;
			build(c, nextStarted(a)).onBackPressed();
			assertEquals(FCLoginActivity.class.getName(), nextStarted(game).getComponent().getClassName());
		}
	}

	/**
	 * Clicks the forgot-password link and builds the page it starts.
	 */
	private FCForgotPasswordActivity forgot(FCLoginActivity a) {
		click(a, "fc_forgotpassword_tv");
		return build(FCForgotPasswordActivity.class, nextStarted(a));
	}

	/** 忘记密码页：选类型（1 手机号，2 邮箱），发送并校验验证码，设新密码 newpw99 */
	private void resetPassword(FCForgotPasswordActivity f, int type, String to, String sent) throws Exception {
		((Spinner) v(f, "fc_phone_or_email")).setSelection(type);
		// idle() lets the Spinner's selection reach its listener before the address is typed.
		idle();
		type(f, "fc_username_et", to);
		click(f, "fc_sendmessage_btn");
		toast(sent);
		type(f, "fc_smscode", server.lastCode(to));
		click(f, "fc_submit_btn");
		// A correct code switches the page to child 1, the new password form.
		toast("验证码正确");
		assertEquals(1, ((ViewSwitcher) v(f, "fc_forgotpassword_switcher")).getDisplayedChild());
		type(f, "fc_password_et", "newpw99");
		type(f, "fc_repass_et", "newpw99");
		click(f, "fc_changepassword_submit_btn");
		toast("密码修改成功");
	}

	/** 游戏调用登录，打开登录界面 */
	private FCLoginActivity open() throws Exception {
		GaltaLix.instance().login(game, loginCallback, registerCallback);
		return screen(nextStarted(game));
	}

	/** 登录界面一打开就快速登录并关闭；要走其他登录方式，让这次快速登录遇上断网（提示后界面留下），再恢复网络 */
	private FCLoginActivity screen(Intent i) throws Exception {
		FCCommonData.url = "http://127.0.0.1:1";
		FCLoginActivity a = build(FCLoginActivity.class, i);
		// The URL is restored only after the network toast, once the failing attempt has already
		// used the bad address.
		toast("网络连接失败，请检查网络后重试");
		FCCommonData.url = server.getUrl();
		return a;
	}

	/**
	 * setup() takes the activity through create, start and resume, so it is ready for clicks.
	 */
	private static <T extends Activity> T build(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Views are looked up by name through RUtils rather than by R constants.
	 */
	private static View v(Activity a, String id) {
		return a.findViewById(RUtils.getViewId(id));
	}

	private static void click(Activity a, String id) {
		v(a, id).performClick();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) v(a, id)).setText(text);
	}

	private static String text(Activity a, String id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	/**
	 * repeat is null when the form has no repeat field, as on the login page.
	 */
	private static void submit(Activity a, String u, String p, String repeat) {
		type(a, "fc_username_et", u);
		type(a, "fc_password_et", p);
		if (repeat != null)
			type(a, "fc_repass_et", repeat);
		click(a, "fc_submit_btn");
	}

	/** 等到出现该提示，然后清掉 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// The reset makes a later wait for the same text need a new toast.
		ShadowToast.reset();
	}

	private void assertLogin(String username) throws Exception {
		waitForResult();
		// Expects exactly one result: a login with the current uin and the given username. Callers
		// remove any earlier entries first.
		assertTrue(results.get(0), results.get(0).matches("login:" + FCUserSession.instance().getUserId() + ",\\w+," + username));
		assertEquals(1, results.size());
	}

	private static String current(Activity a) {
		return text(a, "fc_cur_account_tv");
	}

	private static List<String> saved() {
		return FCUserSession.instance().buildAccountInfosFromCache();
	}

	private static ListView chooser(Activity a) {
		// Opens the account chooser popup and returns its list.
		click(a, "fc_account_choose_image");
		assertTrue(popup().isShowing());
		return (ListView) popup().getContentView().findViewById(RUtils.getViewId("fc_account_list"));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 选择框各项的用户名（null 为"使用其他账号登录"） */
	private static List<String> items(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String s = (String) list.getAdapter().getItem(i);
			// Items are saved account strings; the first comma field is the username.
			names.add(s == null ? null : s.split(",")[0]);
		}
		return names;
	}

	private static String name() {
		// e.g. seq 43 gives "lgu43x".
		return "lgu" + (++seq) + "x";
	}

	/** 服务端已注册的账号（密码 PW） */
	private static String user() throws Exception {
		String u = name();
		// Registered with no email.
		FCWebApiImpl.instance().register(u, PW, null);
		return u;
	}

	private static String phone() {
		// seq 42 gives "15860000042": four fixed digits plus seven zero-padded ones, eleven in
		// all.
		return String.format("1586%07d", ++seq);
	}
}
