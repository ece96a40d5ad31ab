/*
 * Stand-in for the GaltaLix platform's servers, which can't be had: the account/pay API that
 * FCWebApiImpl calls (/game/...), the core API that WebApiImpl calls (/core/...) and the member
 * center page. Accounts, sessions, codes and orders live in memory and are checked for real
 * (password, SMS/email/activation code, session, pay sign). Codes are printed to the console and
 * readable through lastCode. It creates orders but never reports money received: every order stays unpaid.
 * Game answers: {"res":1,"msg":..,...}, errors res 0; core answers: {"code":0,"message":..,...}, errors code 1.
 */
package com.galtalix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.galtalix.utils.crypto.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

	/** Card types Yeepay accepts (FCYeepayActivity.CARDS_CODE_ARRAY). */
	private static final Set<String> CARD_TYPES = new HashSet<>(Arrays.asList("JUNNET", "SNDACARD",
			"SZX", "ZHENGTU", "QQCARD", "UNICOM", "JIUYOU", "YPCARD", "NETEASE", "WANMEI", "SOHU",
			"TELECOM", "ZONGYOU", "TIANXIA", "TIANHONG"));

	private static class Account {
		String id, username, password, phone, email;
		boolean needsActive;
	}

	/** A refused call: its message goes back to the caller. */
	private static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> appKeys = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> devices = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	/** codes waiting to be used, and the last one sent, by phone / email / username */
	private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
	private final Map<String, JSONObject> orders = new HashMap<>(), coreOrders = new HashMap<>();
	private final Set<String> coreUsers = new HashSet<>();
	private final Map<String, String> coreTokens = new HashMap<>();
	private int nextId = 100000;

	private PlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static PlatformServer start(int port) throws IOException {
		return new PlatformServer(port);
	}

	/** Usage: PlatformServer PORT [APP_ID APP_KEY]... */
	public static void main(String[] args) throws IOException {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i + 1 < args.length; i += 2) {
			s.addApp(args[i], args[i + 1]);
		}
		System.out.println(s.getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes an app known: its key checks pay and member-center signs. */
	public synchronized void addApp(String appId, String appKey) {
		appKeys.put(appId, appKey);
	}

	/** The last code sent to a phone, an email or (activation) a username; null if none. */
	public synchronized String lastCode(String to) {
		return sent.get(to);
	}

	/** Marks an account as needing activation: its logins answer needactive=1 until activated. */
	public synchronized void markNeedsActivation(String username) {
		Account a = find(username, null, null);
		if (a == null)
			throw new IllegalArgumentException("no account " + username);
		a.needsActive = true;
	}

	/** A copy of a pay order (game orderid or core orderNO) as the server keeps it; null if unknown. */
	public synchronized JSONObject order(String id) throws JSONException {
		JSONObject o = orders.containsKey(id) ? orders.get(id) : coreOrders.get(id);
		return o == null ? null : new JSONObject(o.toString());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String type = "application/json; charset=utf-8", body;
		int status = 200;
		synchronized (this) {
			try {
				if (path.equals("/game/Appcenter/index")) {
					type = "text/html; charset=utf-8";
					body = memberCenter(p);
				} else {
					boolean core = path.startsWith("/core/");
					JSONObject answer = core ? core(path, p) : game(path, p);
					body = answer == null ? null : answer.put(core ? "code" : "res", core ? 0 : 1).toString();
				}
			} catch (Refused r) {
				body = path.startsWith("/core/") ? "{\"code\":1,\"message\":" + JSONObject.quote(r.getMessage()) + "}"
						: path.startsWith("/game/Appcenter") ? "<html><body><p>" + esc(r.getMessage()) + "</p></body></html>"
						: "{\"res\":0,\"msg\":" + JSONObject.quote(r.getMessage()) + "}";
				status = path.startsWith("/game/Appcenter") ? 403 : 200;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The account/pay API (FCWebApiImpl). */
	private JSONObject game(String path, Map<String, String> p) throws Refused, JSONException {
		switch (path) {
		case "/game/User/locallogin": {
			String mguid = need(p, "mguid");
			Account a = devices.get(mguid);
			JSONObject answer = new JSONObject().put("msg", "登录成功");
			if (a == null) {
				a = newAccount(null, null);
				a.username = "fc" + a.id;
				devices.put(mguid, a);
				answer.put("registmsg", "已为本设备创建账号 " + a.username);
			}
			return signIn(a, answer);
		}
		case "/game/User/register": {
			String username = need(p, "username"), email = p.get("email");
			if (find(username, null, null) != null)
				throw new Refused("用户名已被注册");
			Account a = newAccount(username, need(p, "password"));
			a.email = email != null && email.contains("@") ? email : null;
			return signIn(a, new JSONObject().put("msg", "注册成功"));
		}
		case "/game/User/login": {
			Account a = find(need(p, "username"), null, null);
			if (a == null || a.password == null || !a.password.equals(need(p, "password")))
				throw new Refused("用户名或密码错误");
			return signIn(a, new JSONObject().put("msg", "登录成功"));
		}
		case "/game/User/active": {
			Account a = byId(need(p, "Uin"));
			if (a == null || !a.needsActive)
				throw new Refused("账号无需激活");
			use(a.username, need(p, "code"), "激活码错误");
			a.needsActive = false;
			return new JSONObject().put("msg", "激活成功");
		}
		case "/game/Sms/send": {
			String phone = need(p, "phone"), smsType = need(p, "type");
			if (!phone.matches("1[3-9]\\d{9}"))
				throw new Refused("手机号格式不正确");
			if (!smsType.equals("1") && !smsType.equals("3"))
				throw new Refused("不支持的短信类型");
			if (smsType.equals("3") && find(null, phone, null) == null)
				throw new Refused("该手机号未绑定账号");
			send("SMS to " + phone, phone);
			return new JSONObject().put("msg", "验证码已发送");
		}
		case "/game/Email/send": {
			String email = need(p, "email");
			if (find(null, null, email) == null)
				throw new Refused("该邮箱未绑定账号");
			send("Email to " + email, email);
			return new JSONObject().put("msg", "验证码已发送到邮箱");
		}
		case "/game/Sms/check": {
			String to = p.containsKey("email") ? need(p, "email") : need(p, "phone");
			if (!need(p, "smscode").equals(codes.get(to)))
				throw new Refused("验证码错误");
			return new JSONObject().put("msg", "验证码正确");
		}
		case "/game/User/phonelogin": {
			String phone = need(p, "phone");
			use(phone, need(p, "smscode"), "验证码错误");
			Account a = find(null, phone, null);
			if (a == null) {
				if (find(phone, null, null) != null)
					throw new Refused("该手机号已被用作用户名");
				a = newAccount(phone, Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8));
				a.phone = phone;
			}
			String sessionId = newSession(a);
			return new JSONObject().put("msg", "登录成功").put("Uin", a.id).put("SessionId", sessionId)
					.put("username", a.username).put("password", a.password);
		}
		case "/game/User/forgotpassword": {
			String to = p.containsKey("email") ? need(p, "email") : need(p, "phone");
			Account a = to.contains("@") ? find(null, null, to) : find(null, to, null);
			if (a == null)
				throw new Refused("账号不存在");
			String password = need(p, "password");
			if (!password.equals(p.get("repassword")))
				throw new Refused("两次输入的密码不一致");
			use(to, need(p, "smscode"), "验证码错误");
			a.password = password;
			return new JSONObject().put("msg", "密码修改成功");
		}
		case "/game/Pay/order": {
			Account a = session(p);
			String price = need(p, "price"), way = need(p, "way"), id = newOrderId("P");
			checkSign(p, a, price);
			int fen = positive(price);
			String yuan = String.format("%d.%02d", fen / 100, fen % 100), subject = need(p, "subject");
			String data;
			if (way.equals("newalipay")) {
				// Unlike an Alipay app-pay order string, which also carries timestamp, sign_type
				// and sign, this one contains none of them.
				data = "app_id=" + p.get("AppId") + "&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
						+ "&biz_content=" + enc(new JSONObject().put("out_trade_no", id)
								.put("total_amount", yuan).put("subject", subject).toString());
			} else if (way.equals("wxpay")) {
				TreeMap<String, String> req = new TreeMap<>();
				req.put("appid", "wx" + p.get("AppId"));
				req.put("partnerid", "1900000109");
				req.put("prepayid", "wx" + id);
				req.put("noncestr", Long.toHexString(random.nextLong()));
				req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				req.put("package", "Sign=WXPay");
				StringBuilder s = new StringBuilder();
				req.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
				data = new JSONObject().put("return_code", "SUCCESS").put("return_msg", "OK")
						.put("appid", req.get("appid")).put("mch_id", req.get("partnerid"))
						.put("prepay_id", req.get("prepayid")).put("nonce_str", req.get("noncestr"))
						.put("timestamp", req.get("timestamp"))
						.put("sign", MD5.encode(s + "key=" + appKeys.get(p.get("AppId"))).toUpperCase()).toString();
			} else if (way.equals("yilian")) {
				data = new JSONObject().put("Version", "2.0.0").put("MerchantId", "502050001234")
						.put("MerchOrderId", id).put("Amount", yuan).put("OrderDesc", subject)
						.put("TradeTime", String.valueOf(System.currentTimeMillis() / 1000))
						.put("Sign", MD5.encode(id + yuan + appKeys.get(p.get("AppId")))).toString();
			} else {
				throw new Refused("不支持的支付方式");
			}
			orders.put(id, new JSONObject().put("orderid", id).put("Uin", a.id).put("way", way)
					.put("price", fen).put("subject", subject).put("status", "unpaid"));
			return new JSONObject().put("msg", "下单成功").put("orderid", id).put("data", data);
		}
		case "/game/Pay/yeepay": {
			Account a = session(p);
			String amount = need(p, "cardAmts"), cardType = need(p, "FrpId"), id = newOrderId("Y");
			checkSign(p, a, amount);
			positive(amount);
			if (!CARD_TYPES.contains(cardType))
				throw new Refused("不支持的卡类型");
			need(p, "cardNos");
			need(p, "cardPwds");
			for (JSONObject o : orders.values()) // a card is charged once: Yeepay answers r1_Code 2
				if (p.get("cardNos").equals(o.optString("cardNos")))
					return new JSONObject().put("msg", "卡密已处理过").put("orderid", id)
							.put("data", new JSONObject().put("r0_Cmd", "ChargeCardDirect").put("r1_Code", "2"));
			orders.put(id, new JSONObject().put("orderid", id).put("Uin", a.id).put("way", need(p, "way"))
					.put("FrpId", cardType).put("cardNos", p.get("cardNos")).put("cardAmts", amount)
					.put("status", "unpaid"));
			return new JSONObject().put("msg", "充值卡已提交").put("orderid", id)
					.put("data", new JSONObject().put("r0_Cmd", "ChargeCardDirect").put("r1_Code", "1")
							.put("p2_Order", id));
		}
		default:
			return null;
		}
	}

	/** The core API (WebApiImpl). */
	private JSONObject core(String path, Map<String, String> p) throws Refused, JSONException {
		switch (path) {
		case "/core/login/verify": {
			Account a = sessions.get(need(p, "sdkAccessToken"));
			if (a == null || !a.id.equals(p.get("sdkUserId")))
				throw new Refused("登录已失效，请重新登录");
			String userId = need(p, "platformId") + "_" + a.id, token = newToken();
			boolean isNew = coreUsers.add(userId);
			coreTokens.put(token, userId);
			return new JSONObject().put("message", "登录校验成功").put("username", userId).put("token", token)
					.put("isNew", isNew ? 1 : 0).put("sdkUserId", a.id).put("sdkUsername", a.username)
					.put("ext", p.containsKey("ext") ? p.get("ext") : "");
		}
		case "/core/pay/order": {
			String userId = need(p, "userId");
			if (!userId.equals(coreTokens.get(p.get("token"))))
				throw new Refused("用户未登录");
			double price;
			try {
				price = Double.parseDouble(need(p, "price"));
			} catch (NumberFormatException e) {
				price = 0;
			}
			if (!(price > 0))
				throw new Refused("金额不正确");
			String orderNO = newOrderId("C"), time = String.valueOf(System.currentTimeMillis() / 1000);
			coreOrders.put(orderNO, new JSONObject().put("orderNO", orderNO).put("userId", userId)
					.put("gameOrderNO", need(p, "gameOrderNO")).put("price", price)
					.put("productId", p.get("productId")).put("recharged", false));
			return new JSONObject().put("message", "下单成功").put("orderNO", orderNO)
					.put("ext", p.containsKey("ext") ? p.get("ext") : "").put("orderTime", time);
		}
		case "/core/pay/recharge": {
			// 订单按核心订单号(sdkOrderNO)或游戏订单号(gameOrderNO)找，每单只确认一次
			JSONObject found = null;
			for (JSONObject o : coreOrders.values()) {
				if (o.getString("orderNO").equals(p.get("sdkOrderNO"))
						|| o.getString("gameOrderNO").equals(p.get("gameOrderNO"))) {
					if (found == null || !o.getBoolean("recharged"))
						found = o;
				}
			}
			if (found == null)
				throw new Refused("订单不存在");
			if (found.getBoolean("recharged"))
				throw new Refused("订单已处理");
			found.put("recharged", true);
			return new JSONObject().put("message", "订单已确认").put("orderNO", found.getString("orderNO"));
		}
		default:
			return null;
		}
	}

	/** The member center page: sign = MD5(AppId + Uin + time + appKey). */
	private String memberCenter(Map<String, String> p) throws Refused {
		String appId = need(p, "AppId"), uin = need(p, "Uin"), key = appKeys.get(appId);
		Account a = byId(uin);
		if (key == null || a == null || !MD5.encode(appId + uin + need(p, "time") + key).equals(p.get("sign")))
			throw new Refused("签名错误");
		String role = p.containsKey("rolename") && !p.get("rolename").isEmpty()
				? "<p>角色: " + esc(p.get("rolename")) + " (" + esc(p.get("roleid")) + ") 服务器: "
						+ esc(p.get("ztag")) + "</p>" : "";
		return "<html><head><meta charset=\"utf-8\"><title>会员中心</title></head><body><h1>会员中心</h1><p>用户: "
				+ esc(a.username) + " (" + a.id + ")</p>" + role + "</body></html>";
	}

	/** Answers the login: a session, or needactive=1 (and an activation code sent) when not activated. */
	private JSONObject signIn(Account a, JSONObject answer) throws JSONException {
		JSONObject data = new JSONObject().put("Uin", a.id).put("username", a.username);
		if (a.needsActive) {
			send("Activation code for " + a.username, a.username);
			data.put("needactive", 1);
		} else {
			data.put("SessionId", newSession(a));
		}
		return answer.put("data", data);
	}

	private Account newAccount(String username, String password) {
		Account a = new Account();
		a.id = String.valueOf(++nextId);
		a.username = username;
		a.password = password;
		accounts.add(a);
		return a;
	}

	/** The account with this username, phone or email (the non-null one). */
	private Account find(String username, String phone, String email) {
		for (Account a : accounts) {
			if (username != null ? username.equals(a.username)
					: phone != null ? phone.equals(a.phone) : email.equals(a.email))
				return a;
		}
		return null;
	}

	private Account byId(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	/** The account of a live session: Uin and SessionId must match. */
	private Account session(Map<String, String> p) throws Refused {
		Account a = sessions.get(need(p, "SessionId"));
		if (a == null || !a.id.equals(p.get("Uin")))
			throw new Refused("登录已失效，请重新登录");
		return a;
	}

	private void checkSign(Map<String, String> p, Account a, String amount) throws Refused {
		String appId = need(p, "AppId"), key = appKeys.get(appId);
		if (key == null)
			throw new Refused("未知的应用");
		if (!MD5.encode(appId + a.id + amount + need(p, "time") + key).equals(p.get("sign")))
			throw new Refused("签名错误");
	}

	private String newSession(Account a) {
		String id = newToken();
		sessions.put(id, a);
		return id;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private String newOrderId(String prefix) {
		return prefix + System.currentTimeMillis() + (1000 + random.nextInt(9000));
	}

	/** Sends (prints) a new 6-digit code to a phone, email or username. */
	private void send(String label, String to) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(to, code);
		sent.put(to, code);
		System.out.println(label + ": " + code);
	}

	/** Uses up the code sent to `to`; a wrong code is refused with `error`. */
	private void use(String to, String code, String error) throws Refused {
		if (!code.equals(codes.get(to)))
			throw new Refused(error);
		codes.remove(to);
	}

	private static String need(Map<String, String> p, String key) throws Refused {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			throw new Refused("缺少参数 " + key);
		return v.trim();
	}

	private static int positive(String amount) throws Refused {
		try {
			int n = Integer.parseInt(amount);
			if (n > 0)
				return n;
		} catch (NumberFormatException e) {
			// 落到下面的拒绝
		}
		throw new Refused("金额不正确");
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> p = new HashMap<>();
		if (form == null || form.isEmpty())
			return p;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
