/*
 * Runs the demo game end to end against a fresh stub server while the test plays the user. Each
 * round it drains the main looper and builds every Activity that an open screen started, so login
 * and pay screens run their own code. On a pay screen it clicks the first channel. It stops once
 * "event 400" is logged, then checks the log for every expected milestone.
 */
package com.galtalix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galtalix.activity.FCPayActivity;
import com.galtalix.stub.PlatformServer;
import com.galtalix.utils.RUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 运行示例游戏：启动服务端替身，示例游戏调用SDK，测试扮演玩家
 * （登录界面自动快速登录；支付界面点支付宝，替身答未支付），打印每个结果。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

	@Test
	public void gameGetsEveryResult() throws Exception {
		PlatformServer server = PlatformServer.start(0);
		server.addApp("demo-app", "demo-key");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
				.putExtra("server", server.getUrl());
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, start).setup().get();
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(game);
		// The game's lines are rejoined each round; the loop gives up after 500 rounds of 20 ms.
		for (int i = 0; i < 500 && !String.join("\n", game.lines).contains("event 400"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// Iterates over a copy because screens grows inside the loop, and changing the list
			// being iterated would throw ConcurrentModificationException.
			for (Activity screen : new ArrayList<Activity>(screens)) {
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null) {
					continue;
				}
				// setup() runs the screen through create, start and resume, so its own start-up
				// code runs as it would on a device.
				Activity opened = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				screens.add(opened);
				game.print("screen " + opened.getClass().getSimpleName() + (next.hasExtra("url") ? " url=" + next.getStringExtra("url") : ""));
				if (opened instanceof FCPayActivity) {
					GridView channels = (GridView) opened.findViewById(RUtils.getViewId("fc_pay_choose_grideview"));
					// Builds the first channel's item view and clicks its button. The payment ends
					// in "GaltaLix.pay onCancle", which is checked below.
					channels.getAdapter().getView(0, null, channels).findViewById(RUtils.getViewId("fc_pay_channel_btn")).performClick();
				}
			}
		}
		// Stopped before the checks, so a failing assertion still leaves the stub closed.
		server.stop();
		String out = String.join("\n", game.lines);
		// Substring checks, so values such as the fcId need not be known in advance.
		for (String expected : new String[] { "GaltaLix.init onSuccess", "GaltaLix.login onSuccess fcId=",
				"GaltaLix.setRoleInfo", "GaltaLix.pay onCancle", "GaltaLix.logout done", "FCManager event 100",
				"FCManager event 200", "FCManager event 501", "FCManager event 300", "FCManager event 400" }) {
			assertTrue(expected + " missing in:\n" + out, out.contains(expected));
		}
	}
}
