/*
 * Takes GaltaLix.pay from the game through FCPayActivity and each pay channel to the PayCallback,
 * with the test server recording orders. Each test logs in with logIn(), opens the pay page for a
 * 650-fen item, and picks a channel by grid position. It then drives that channel's stub or
 * screen: a preset Alipay result, WeChat responses fed to WXPayEntryActivity, the Brinetec
 * plugin's wait dialog and shuffled keyboard, or the Yeepay card form. Outcomes are read from
 * results strings such as "pay:<orderId>" and checked against the server's copy of the order.
 */
package com.galtalix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.ui.PasswordKeyboard;
import com.brinetec.android.plugin.ui.WaitDialog;
import com.galtalix.activity.FCPayActivity;
import com.galtalix.activity.FCYeepayActivity;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.pay.wxpay.WXPay;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.RUtils;
import com.galtalix.web.FCWebApiImpl;
import com.galtalix.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 支付：GaltaLix.pay 经支付页和各支付方式到 PayCallback */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {

	/**
	 * The pay page from the latest open(); paidOrder checks that it finished.
	 */
	private FCPayActivity pay;
	/**
	 * The plugin activity from yilian(), kept so tests can check that it closed.
	 */
	private BrinetecPluginLoadingActivity plugin;

	/** 像登录页那样登录：注册新账号，会话记入 FCUserSession */
	private void logIn() throws Exception {
		// System.nanoTime keeps each account name new.
		JSONObject d = FCWebApiImpl.instance().register("pay" + System.nanoTime(), "secret1", "").getJSONObject("data");
		FCUserSession.instance().setUserId(d.getString("Uin"));
		FCUserSession.instance().setSessionId(d.getString("SessionId"));
		// The username is taken from the server response so the pay page can be checked against
		// FCUserSession.
		FCUserSession.instance().setUsername(d.getString("username"));
		GaltaLix.isLogined = true;
	}

	private static FCPayInfo info(int fen) {
		FCPayInfo i = new FCPayInfo();
		i.setProductName("60钻石");
		i.setFenPrice(fen);
		return i;
	}

	/** 游戏调起支付，打开支付页 */
	private void open() {
		GaltaLix.instance().pay(game, info(650), payCallback);
		pay = Robolectric.buildActivity(FCPayActivity.class, nextStarted(game)).setup().get();
		// idle() lets the channel grid fill before choose() looks up its children.
		idle();
	}

	/** 点支付方式：0 支付宝，1 易联，2 易宝，3 微信 */
	private void choose(int i) {
		((GridView) pay.findViewById(R.id.fc_pay_choose_grideview)).getChildAt(i).findViewById(R.id.fc_pay_channel_btn).performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** 等到某支付方式的回调，返回订单号，并核对服务器上的订单 */
	private String paidOrder(String way) throws Exception {
		waitForResult();
		// Drops the four-character "pay:" prefix; the next line confirms the prefix was there.
		String id = results.get(0).substring(4);
		assertEquals("pay:" + id, results.get(0));
		// The server's order records which channel paid it, e.g. "newalipay".
		assertEquals(way, server.order(id).getString("way"));
		assertTrue(pay.isFinishing());
		return id;
	}

	private void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusesWithoutLoginOrPrice() throws Exception {
		GaltaLix.instance().pay(game, info(650), payCallback);
		logIn();
		GaltaLix.instance().pay(game, info(0), payCallback);
		// Login is checked before price, and neither refusal opens a page.
		assertEquals(asList("payError:Call GaltaLix.login first.", "payError:wrong price."), results);
		assertNull(nextStarted(game));
	}

	@Test
	public void alipayPaidGivesOrderId() throws Exception {
		logIn();
		open();
		assertEquals(FCUserSession.instance().getUsername(), text(pay.findViewById(R.id.fc_pay_userinfo_content_tv)));
		assertEquals("60钻石", text(pay.findViewById(R.id.fc_pay_product_content_tv)));
		// 650 fen is shown as 6.5 yuan.
		assertEquals("6.5元", text(pay.findViewById(R.id.fc_pay_amount_content_tv)));
		// The Alipay stub returns this preset result on the next pay call; here it leaves the
		// order paid.
		PayTask.setNextResult("9000");
		choose(0);
		// The server order keeps the fen price unchanged.
		assertEquals(650, server.order(paidOrder("newalipay")).getInt("price"));
	}

	@Test
	public void alipayUnpaidCancelsOrFails() throws Exception {
		logIn();
		open();
		// With no preset result, the first attempt ends in payCancel.
		choose(0);
		waitForResult();
		open();
		// This preset result ends in payError with the order-failed message.
		PayTask.setNextResult("4000");
		choose(0);
		waitFor(() -> results.size() == 2);
		assertEquals(asList("payCancel", "payError:订单支付失败"), results);
	}

	@Test
	public void wechatNotInstalledToast() throws Exception {
		logIn();
		open();
		choose(3);
		// With no WeChat package installed there is only a toast: the page stays open and no
		// callback runs.
		waitToast("尚未安装微信，请安装完成后重试！");
		assertFalse(pay.isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void wechatResultThroughEntryActivity() throws Exception {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] { new Signature("00") };
		// A package named com.tencent.mm with a signature is installed so WeChat counts as
		// present.
		shadowOf(game.getPackageManager()).installPackage(wx);
		logIn();
		open();
		choose(3);
		// WXPay.payactivity points at the pay page once the request is out, which lets the entry
		// activity route responses to it.
		waitFor(() -> WXPay.payactivity == pay);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		// A fresh response with its fields untouched reports the order paid.
		entry.onResp(resp);
		paidOrder("wxpay");
		// Sent after the page has finished, errCode -2 gives payCancel and -1 gives payError with
		// errStr; they land in results 1 and 2.
		resp.errCode = -2;
		entry.onResp(resp);
		resp.errCode = -1;
		resp.errStr = "签名错误";
		entry.onResp(resp);
		assertEquals(asList("payCancel", "payError:签名错误"), results.subList(1, 3));
	}

	/** 易联：下单后插件先显示等待框，片刻后换成安全键盘 */
	private PasswordKeyboard yilian() throws Exception {
		logIn();
		open();
		choose(1);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent req = nextStarted(pay);
		// The plugin request is JSON in the "upPay.Req" extra; its Broadcast field names the
		// action used for the reply.
		assertEquals("com.galtalix.sdk.yilian", new JSONObject(req.getStringExtra("upPay.Req")).getString("Broadcast"));
		plugin = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, req).setup().get();
		WaitDialog wait = (WaitDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("正在加载支付插件...", text(wait.findViewById(R.id.brinetec_loading_text)));
		// Half a second of looper time replaces the wait dialog with the keyboard popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(wait.isShowing());
		PasswordKeyboard k = (PasswordKeyboard) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(k.isShowing());
		return k;
	}

	private static Button key(PasswordKeyboard k, String name) {
		return k.getContentView().findViewById(RUtils.getViewId(name));
	}

	/** 按显示着这些数字的键（键上数字是打乱的） */
	private static void press(PasswordKeyboard k, String digits) {
		// For each wanted digit, scans the ten keys for the one whose label matches and clicks it.
		for (char c : digits.toCharArray())
			for (int i = 0; i < 10; i++)
				if (text(key(k, "brinetec_digit_" + i)).equals(String.valueOf(c)))
					key(k, "brinetec_digit_" + i).performClick();
	}

	private static String typed(PasswordKeyboard k) {
		return text(key(k, "brinetec_keyboard_password"));
	}

	@Test
	public void yilianKeyboardRulesThenUnpaidStays() throws Exception {
		PasswordKeyboard k = yilian();
		TreeSet<String> shown = new TreeSet<String>();
		// Ten keys whose sorted labels are exactly 0 to 9, so each digit is shown once.
		for (int i = 0; i < 10; i++)
			shown.add(text(key(k, "brinetec_digit_" + i)));
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", shown.toString());
		// Seven digits pressed and six kept: input stops at six.
		press(k, "1234567");
		assertEquals("123456", typed(k));
		// Clear removes only the last digit.
		key(k, "brinetec_digit_clear").performClick();
		assertEquals("12345", typed(k));
		// Five digits are refused with a toast, and the keyboard stays up.
		key(k, "brinetec_confirm_keyboard").performClick();
		assertEquals("密码位数不宜小于6位", ShadowToast.getTextOfLatestToast());
		assertTrue(k.isShowing());
		press(k, "0");
		key(k, "brinetec_confirm_keyboard").performClick();
		idle();
		assertFalse(k.isShowing());
		assertTrue(plugin.isFinishing());
		// The reply goes out as a broadcast whose "upPay.Rsp" JSON holds Status 01 for this case.
		Intent rsp = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("01", new JSONObject(rsp.getStringExtra("upPay.Rsp")).getString("Status"));
		// An unpaid plugin result leaves the pay page open with no callback.
		assertFalse(pay.isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void yilianCancelStaysUnpaid() throws Exception {
		PasswordKeyboard k = yilian();
		// Cancel closes the plugin the same way, again with no callback.
		key(k, "brinetec_keyborad_cancel").performClick();
		idle();
		assertTrue(plugin.isFinishing());
		assertFalse(pay.isFinishing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void yilianPaidGivesOrderId() throws Exception {
		// Presets the status the plugin reports next; with 02 the order counts as paid.
		BrinetecPluginLoadingActivity.setNextStatus("02");
		PasswordKeyboard k = yilian();
		press(k, "975310");
		key(k, "brinetec_confirm_keyboard").performClick();
		idle();
		paidOrder("yilian");
	}

	private static void submitShows(FCYeepayActivity y, String toast) {
		y.findViewById(R.id.fc_pay_yeepay_submit_btn).performClick();
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yeepayRefusesEmptyThenHandsBackOrderIdOnceACard() throws Exception {
		logIn();
		open();
		choose(2);
		Intent i = nextStarted(pay);
		FCYeepayActivity y = Robolectric.buildActivity(FCYeepayActivity.class, i).setup().get();
		// Empty fields are refused in order: amount, card number, card password.
		submitShows(y, "面额不能为空");
		((TextView) y.findViewById(R.id.fc_pay_yeepay_amount_et)).setText("10");
		submitShows(y, "卡号不能为空");
		((TextView) y.findViewById(R.id.fc_pay_yeepay_cardno_et)).setText("1234567890");
		submitShows(y, "卡密不能为空");
		// The card type chooser opens a list; row 4 picks the Q币 card and hides the list.
		y.findViewById(R.id.fc_yeepay_card_choose_image).performClick();
		assertEquals(View.VISIBLE, y.findViewById(R.id.fc_pay_yeepay_card_layout).getVisibility());
		((ListView) y.findViewById(R.id.fc_card_type_list)).performItemClick(null, 4, 4);
		assertEquals("Q币卡", text(y.findViewById(R.id.fc_yeepay_cur_card_tv)));
		assertEquals(View.GONE, y.findViewById(R.id.fc_pay_yeepay_card_layout).getVisibility());
		((TextView) y.findViewById(R.id.fc_pay_yeepay_cardpassword_et)).setText("abc123");
		y.findViewById(R.id.fc_pay_yeepay_submit_btn).performClick();
		waitFor(y::isFinishing);
		assertEquals("充值卡已提交", ShadowToast.getTextOfLatestToast());
		// The result intent carries the order id; the server order records the card type, amount,
		// card number and channel.
		Intent back = shadowOf(y).getResultIntent();
		JSONObject o = server.order(back.getStringExtra("orderId"));
		assertEquals("QQCARD 10 1234567890 yibaopay", o.getString("FrpId") + " " + o.getString("cardAmts") + " "
				+ o.getString("cardNos") + " " + o.getString("way"));
		// Handing the result to the pay page stores the order number in its payInfo while the page
		// stays open.
		shadowOf(pay).receiveResult(i, shadowOf(y).getResultCode(), back);
		assertEquals(o.getString("orderid"), ((FCPayInfo) ReflectionHelpers.getField(pay, "payInfo")).getOrderNO());
		assertFalse(pay.isFinishing());
		// 同一张卡再提交：易宝拒绝（r1_Code 不为1），提示失败，停在本页
		y = Robolectric.buildActivity(FCYeepayActivity.class, i).setup().get();
		((TextView) y.findViewById(R.id.fc_pay_yeepay_amount_et)).setText("10");
		((TextView) y.findViewById(R.id.fc_pay_yeepay_cardno_et)).setText("1234567890");
		((TextView) y.findViewById(R.id.fc_pay_yeepay_cardpassword_et)).setText("abc123");
		y.findViewById(R.id.fc_pay_yeepay_submit_btn).performClick();
		waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(y.isFinishing());
	}

	@Test
	public void closeOrBackCancels() throws Exception {
		logIn();
		open();
		// The close button finishes the pay page with payCancel.
		pay.findViewById(R.id.fc_pay_close_btn).performClick();
		assertTrue(pay.isFinishing());
		open();
		choose(2);
		Intent i = nextStarted(pay);
		FCYeepayActivity y = Robolectric.buildActivity(FCYeepayActivity.class, i).setup().get();
		// Closing the Yeepay form returns to the pay page, which stays open; the page's own back
		// press gives the second payCancel.
		y.findViewById(R.id.fc_yeepay_close_btn).performClick();
		assertTrue(y.isFinishing());
		shadowOf(pay).receiveResult(i, shadowOf(y).getResultCode(), shadowOf(y).getResultIntent());
		assertFalse(pay.isFinishing());
		pay.onBackPressed();
		assertEquals(asList("payCancel", "payCancel"), results);
	}

	@Test
	public void serverRefusalShowsOrderFailedToast() throws Exception {
		logIn();
		open();
		// A session id the server does not know makes order creation fail.
		FCUserSession.instance().setSessionId("expired");
		choose(0);
		// The failure shows a toast only: the page stays open and no callback runs.
		waitToast("创建订单失败");
		assertFalse(pay.isFinishing());
		assertTrue(results.isEmpty());
	}
}
