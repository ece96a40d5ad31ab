/*
 * A demo game that drives the SDK as a chain of callbacks, where each result triggers the next
 * call and is appended to lines. onCreate initialises GaltaLix. Init success sets the SDK url from
 * the "server" extra and opens login. Login success sets a role, shows the float view, opens the
 * member center and starts a payment. Every pay outcome logs out of GaltaLix and starts
 * FCManager.init, whose event codes arriving in onFinish drive login, pay, logout and exit in
 * turn.
 */
package com.galtalix.example;

import android.app.Activity;
import android.os.Bundle;

import com.galtalix.FCCallbackListener.InitCallback;
import com.galtalix.FCCallbackListener.LoginCallback;
import com.galtalix.FCCallbackListener.PayCallback;
import com.galtalix.FCCallbackListener.RegisterCallback;
import com.galtalix.FCCommonData;
import com.galtalix.FCConfigInfo;
import com.galtalix.GaltaLix;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.platform.core.ErrorCode;
import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.user.FCRoleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏：像游戏一样调用SDK，打印SDK交回的每个结果。
 * 先走GaltaLix门面（init、login、setRoleInfo、showFloatView、openMemberCenter、pay、logout），
 * 再走聚合核心FCManager（init、login、pay、logout、exit）。
 * Intent的"server"是游戏服务器地址（GaltaLix接口与核心接口）。
 */
public class ExampleGameActivity extends Activity implements FCManager.FCCallback {

	/**
	 * Public so the test can read it; entries are in the order results arrived.
	 */
	public final List<String> lines = new ArrayList<String>();
	/**
	 * Read once in onCreate; it is null if the launching Intent has no "server" extra.
	 */
	private String server;

	void print(String line) {
		lines.add(line);
		System.out.println("[example] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		server = getIntent().getStringExtra("server");
		FCConfigInfo config = new FCConfigInfo();
		config.setAppId("demo-app");
		config.setAppKey("demo-key");
		config.setWXAppId("wx-demo");
		GaltaLix.instance().init(this, config, new InitCallback() {
			public void onSuccess() {
				// Set inside onSuccess, after init has finished, so later GaltaLix requests go to
				// the game's server.
				FCCommonData.url = server;
				print("GaltaLix.init onSuccess");
				// Login is started only from init success, so an init error ends the chain after
				// one printed line.
				GaltaLix.instance().login(ExampleGameActivity.this, loginCallback, registerCallback);
			}

			public void onError(String errorMsg) {
				print("GaltaLix.init onError " + errorMsg);
			}
		});
	}

	private final RegisterCallback registerCallback = new RegisterCallback() {
		public void onSuccess(String username) { print("GaltaLix register onSuccess " + username); }
		public void onError(String errorMsg) { print("GaltaLix register onError " + errorMsg); }
		public void onCancle() { print("GaltaLix register onCancle"); }
	};

	private final LoginCallback loginCallback = new LoginCallback() {
		public void onSuccess(String fcId, String token, String username) {
			print("GaltaLix.login onSuccess fcId=" + fcId + " token=" + token + " username=" + username);
			FCRoleInfo role = new FCRoleInfo();
			role.setRoleId("r1");
			role.setRoleName("Hero");
			role.setServerId("s1");
			GaltaLix.instance().setRoleInfo(role);
			print("GaltaLix.setRoleInfo roleId=r1 roleName=Hero serverId=s1");
			GaltaLix.instance().showFloatView(ExampleGameActivity.this);
			print("GaltaLix.showFloatView done");
			GaltaLix.instance().openMemberCenter(ExampleGameActivity.this);
			print("GaltaLix.openMemberCenter done");
			FCPayInfo payInfo = new FCPayInfo();
			payInfo.setProductName("60 gems");
			payInfo.setFenPrice(600);
			// Payment is started inside login success, so it only runs with a logged-in user and
			// the role set above.
			GaltaLix.instance().pay(ExampleGameActivity.this, payInfo, payCallback);
		}

		public void onError(String errorMsg) { print("GaltaLix.login onError " + errorMsg); }
		public void onCancle() { print("GaltaLix.login onCancle"); }
	};

	private final PayCallback payCallback = new PayCallback() {
		public void onSuccess(String fcOrderId) { afterPay("onSuccess " + fcOrderId); }
		public void onError(String errorMsg) { afterPay("onError " + errorMsg); }
		public void onCancle() { afterPay("onCancle"); }
	};

	/**
	 * Success, error and cancel all take this path, so the chain reaches the FCManager part
	 * whatever the payment outcome. The test relies on this, because its stub answers with a
	 * cancel.
	 */
	private void afterPay(String result) {
		print("GaltaLix.pay " + result);
		GaltaLix.instance().logout();
		print("GaltaLix.logout done");
		// Passing this as the callback routes every core event to onFinish below.
		FCManager.init(this, GaltaLix.FC_SCREEN_ORIENTATION_PORTRAIT, "", this);
	}

	@Override
	public void onFinish(int id, String msg) {
		print("FCManager event " + id + " " + msg);
		// Codes without a case are only printed, so any failure event stops the chain there.
		switch (id) {
		case ErrorCode.FC_INIT_SUCCESS:
			// Both the GaltaLix url and the core url are set after core init, so requests from
			// either layer reach the game's server.
			FCCommonData.url = server;
			CommonData.url = server;
			FCManager.login(this, "");
			break;
		case ErrorCode.FC_LOGIN_SUCCESS:
			PayInfo payInfo = new PayInfo();
			// A timestamp suffix gives each run its own game order number.
			payInfo.setGameOrderNO("game-" + System.currentTimeMillis());
			payInfo.setProductId("gems60");
			payInfo.setProductName("60 gems");
			payInfo.setPrice(6);
			payInfo.setAmount(60);
			FCManager.pay(this, payInfo, "");
			break;
		// All three pay outcomes fall through to logout, so the chain continues after a cancel or
		// an error.
		case ErrorCode.FC_PAY_SUCCESS:
		case ErrorCode.FC_PAY_CANCEL:
		case ErrorCode.FC_PAY_ERROR:
			FCManager.logout(this, "");
			break;
		case ErrorCode.FC_LOGOUT_SUCCESS:
			// Exit comes only after logout succeeds; its event is printed by onFinish and ends the
			// chain.
			FCManager.exit(this, "");
			break;
		}
	}
}
