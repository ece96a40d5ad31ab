/*
 * Every method funnels into call, which posts flat key/value pairs to CommonData.url plus a path
 * through FCWebApiImpl.post. Each request also carries the game's coreId from CommonData, and
 * requestOrder additionally carries the logged-in user's id and token from UserSession. So
 * CommonData.init, and for orders a login, have to come first. Both failure kinds propagate:
 * IOException for the network and ServiceException for a nonzero code.
 */
package com.galtalix.platform.core.web;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.web.FCWebApiImpl;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 核心服务器接口：表单 POST 到 CommonData.url，
 * 应答 {"code":0,"message":..,其余字段}，code 不为 0 时抛出 ServiceException(message)
 */
public class WebApiImpl {

	private static final WebApiImpl instance = new WebApiImpl();

	public static WebApiImpl instance() {
		return instance;
	}

	/** 校验渠道登录，应答带核心用户id(username)、token、isNew、sdkUserId、sdkUsername、ext */
	public JSONObject loginVerify(String sdkAppId, String sdkUserId, String sdkAccessToken,
			String ext, int platformId) throws ServiceException, IOException {
		return call("/core/login/verify", "appId", String.valueOf(CommonData.coreId),
				"sdkAppId", sdkAppId, "sdkUserId", sdkUserId, "sdkAccessToken", sdkAccessToken,
				"ext", ext, "platformId", String.valueOf(platformId));
	}

	/** 向核心服务器下单，应答带订单号 orderNO、ext、orderTime */
	public JSONObject requestOrder(PayInfo payInfo, int channelId, String ext)
			throws ServiceException, IOException {
		return call("/core/pay/order", "appId", String.valueOf(CommonData.coreId),
				"userId", UserSession.instance().getUserId(), "token", UserSession.instance().getToken(),
				"gameOrderNO", payInfo.getGameOrderNO(), "productId", payInfo.getProductId(),
				"productName", payInfo.getProductName(), "price", String.valueOf(payInfo.getPrice()),
				"amount", String.valueOf(payInfo.getAmount()), "channelId", String.valueOf(channelId),
				"ext", ext);
	}

	/** 通知核心服务器订单已支付，order 为 PayManager 保存的订单各字段 */
	public JSONObject rechargeForOrder(JSONObject order) throws ServiceException, IOException {
		// Flattens the order into alternating key and value slots. For example, {a:1,b:"x"}
		// becomes [a,"1",b,"x"], so numbers are sent as their text.
		String[] kv = new String[order.length() * 2];
		int i = 0;
		for (Iterator<String> keys = order.keys(); keys.hasNext(); i += 2) {
			kv[i] = keys.next();
			kv[i + 1] = order.optString(kv[i]);
		}
		return call("/core/pay/recharge", kv);
	}

	private JSONObject call(String path, String... kv) throws ServiceException, IOException {
		JSONObject answer = FCWebApiImpl.post(CommonData.url + path, kv);
		// A missing or non-numeric code reads as -1, so an answer without a code counts as a
		// failure.
		if (answer.optInt("code", -1) != 0) {
			throw new ServiceException(answer.optString("message"));
		}
		return answer;
	}
}
