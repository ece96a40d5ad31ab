/*
 * Client for the platform's HTTP API, used as one shared instance. Each public method names an
 * endpoint path and passes parameter names and values in alternating order. Payment calls go
 * through pay, which adds the user id, session id, a time in seconds and an MD5 signature. Every
 * request then goes through call, which adds the app id, mode, platform and SDK version, sends the
 * request with post and checks the returned res code. Network and parse failures, as well as any
 * res other than OK, come back to the caller as FCException.
 */
package com.galtalix.web;

import com.galtalix.FCCommonData;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.crypto.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口：以 UTF-8 表单 POST 到 FCCommonData.url，
 * 服务器返回 {"res":1,"msg":..,"data":..}，res 不为 1 时抛出 FCException(msg)
 */
public class FCWebApiImpl implements FCWebApi {

	/**
	 * Created eagerly. The class declares no instance fields, so the one instance only routes
	 * calls and reads FCCommonData and FCUserSession when each request is made.
	 */
	private static final FCWebApiImpl instance = new FCWebApiImpl();

	public static FCWebApiImpl instance() {
		return instance;
	}

	public JSONObject login(String username, String password) throws FCException {
		return call("/game/User/login", USERNAME, username, PASSWORD, password);
	}

	public JSONObject register(String username, String password, String email) throws FCException {
		return call("/game/User/register", USERNAME, username, PASSWORD, password, EMAIL, email);
	}

	public JSONObject sendEmailCode(String email) throws FCException {
		return call("/game/Email/send", EMAIL, email);
	}

	/** 发送短信验证码；mode 即短信类型 FCCommonData.SENDSMS_TYPE_*（1 手机登录，3 找回密码） */
	public JSONObject sendSMS(String phone, String type, int mode) throws FCException {
		// The server's TYPE parameter carries mode as text, so mode 3 sends TYPE=3.
		return call("/game/Sms/send", PHONE, phone, TYPE, String.valueOf(mode));
	}

	/** 校验验证码，account 为手机号或邮箱 */
	public JSONObject checkCode(String account, String smsCode) throws FCException {
		return call("/game/Sms/check", accountKey(account), account, SMSCODE, smsCode);
	}

	/** 手机号+验证码登录，新手机号自动建号；Uin、SessionId、username、password 在应答顶层 */
	public JSONObject phoneLogin(String phone, String smsCode) throws FCException {
		return call("/game/User/phonelogin", PHONE, phone, SMSCODE, smsCode);
	}

	/** 激活账号，account 为用户id(Uin) */
	public JSONObject active(String account, String activationCode) throws FCException {
		return call("/game/User/active", USER_ID, account, ACTIVATION_CODE, activationCode);
	}

	/** 找回密码，account 为绑定的手机号或邮箱 */
	public JSONObject forgotpassword(String account, String password, String repassword,
			String smsCode) throws FCException {
		return call("/game/User/forgotpassword", accountKey(account), account, PASSWORD, password,
				REPASSWORD, repassword, SMSCODE, smsCode);
	}

	/** 设备快速登录，新设备自动建号（应答顶层带 registmsg） */
	public JSONObject localLogin(String deviceId) throws FCException {
		return call("/game/User/locallogin", DEVICE_ID, deviceId);
	}

	/** 下单，应答顶层的 orderid 为订单号，data 为该支付方式所需的支付信息 */
	public JSONObject requestPayOrder(FCPayInfo info, String payChannel) throws FCException {
		// The price in fen is used both in the signature and as PRICE. Because it is the same
		// string, the two always match; for example, 600 is signed and sent as "600".
		String price = String.valueOf(info.getFenPrice());
		return pay("/game/Pay/order", price, PAY_CHANNEL, payChannel, PRICE, price,
				SUBJECT, info.getProductName());
	}

	/**
	 * 易宝充值卡支付。调用方按 (金额, 卡号, 卡密, 卡类型编码, 支付方式) 传参，这里按其含义发送；
	 * 应答顶层 orderid 为订单号，data.r1_Code 为 "1" 表示卡已受理
	 */
	public JSONObject charge4Yeepay(FCPayInfo info, int amount, String cardNo, String cardPwd,
			String cardType, String way) throws FCException {
		// As in requestPayOrder, the same amount string feeds both the signature and CARD_AMOUNT.
		String cardAmount = String.valueOf(amount);
		return pay("/game/Pay/yeepay", cardAmount, PAY_CHANNEL, way, CARD_TYPE, cardType,
				CARD_NO, cardNo, CARD_PWD, cardPwd, CARD_AMOUNT, cardAmount,
				SUBJECT, info.getProductName());
	}

	/** 支付请求带上会话、时间和签名：sign = MD5(appId + Uin + 金额 + time + appKey) */
	private JSONObject pay(String path, String amount, String... kv) throws FCException {
		String userId = FCUserSession.instance().getUserId();
		// Whole seconds since the epoch. For example, appId "a1", Uin "42", amount "600", time
		// "1000" and appKey "k" are signed as MD5("a1426001000k").
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = MD5.encode(FCCommonData.appId + userId + amount + time + FCCommonData.appKey);
		return call(path, append(kv, USER_ID, userId, SESSION_ID, FCUserSession.instance().getSessionId(),
				TIME, time, SIGN, sign));
	}

	/** 参数名、值交替的数组后面接上more */
	private static String[] append(String[] kv, String... more) {
		// Copies kv and leaves room at the end for more. For example, 4 entries plus 2 give 6
		// entries, with more at indexes 4 and 5. The order is kept, so pay's parameters come
		// before the common ones that call adds.
		String[] all = Arrays.copyOf(kv, kv.length + more.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		return all;
	}

	/** 为 account 选参数名：含 @ 的为邮箱，否则为手机号 */
	private static String accountKey(String account) {
		// A null account falls back to PHONE.
		return account != null && account.contains("@") ? EMAIL : PHONE;
	}

	/** 加上公共参数后请求，检查返回码 */
	private JSONObject call(String path, String... kv) throws FCException {
		// Common parameters go after the endpoint ones. Because post skips null values, a null
		// config value is simply left out of the request.
		String[] all = append(kv, APP_ID, FCCommonData.appId, MODE, FCCommonData.mode,
				PLATFORM, "android", SDK_VERSION, FCCommonData.VERSION);
		JSONObject answer;
		try {
			// post reports a failed connection, a non-200 status and an answer that is not JSON
			// all as IOException. All three therefore reach the caller with the same network
			// message.
			answer = post(FCCommonData.url + path, all);
		} catch (IOException e) {
			throw new FCException("网络异常，请检查网络后重试", e);
		}
		// optInt gives 0 when res is missing or not a number, so such an answer counts as a
		// failure. optString gives "" when msg is missing.
		if (answer.optInt(RETURN_CODE) != RETURN_CODE_OK) {
			throw new FCException(answer.optString(RETURN_MESSAGE));
		}
		return answer;
	}

	/**
	 * 以 UTF-8 表单 POST 到 url，kv 为参数名、值交替（值为 null 的不发送），返回应答的 JSON；
	 * 核心的 WebApiImpl 共用
	 */
	public static JSONObject post(String url, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		// Reads the entries in pairs. A trailing name with no value is ignored; for example, with
		// 5 entries only indexes 0–1 and 2–3 are sent.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// A null value drops the whole pair, so no empty "name=" is sent.
			if (kv[i + 1] == null)
				continue;
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both timeouts are in milliseconds: 5 s to connect and 10 s to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Fails before the body is read; for example, a 500 status gives "HTTP 500 from
			// <url>".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
			// The whole body is decoded at once, so a multi-byte UTF-8 character split across two
			// 4096-byte reads is still decoded correctly.
			return new JSONObject(text.toString("UTF-8"));
		} catch (JSONException e) {
			// Turning this into IOException lets call handle a bad answer like a network failure.
			throw new IOException("bad answer from " + url, e);
		} finally {
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}
}
