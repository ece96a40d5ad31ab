/*
 * Runs FCManager.WebView from a plain host activity under Robolectric, then builds WebViewActivity
 * from the intent the host recorded, and checks the loaded address, the two scrollbar flags and
 * the close click. The third and fourth call arguments map, in that order, to the horizontal and
 * vertical flags asserted.
 */
package com.galtalix.platform.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtalix.platform.core.FCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FCManager.WebView：网页界面按网址与滚动条设置打开，关闭按钮关闭 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void opensUrlWithScrollbarsAndCloses() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FCManager.WebView(game, "http://127.0.0.1/notice", false, true);
		// The page is built from the intent captured on the host's shadow, so it only exists if
		// FCManager.WebView really called startActivity.
		Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The layout is expected to have a ViewGroup root whose child 0 is a bar holding the close
		// button and whose child 1 is the WebView; reordering those views breaks these casts.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) root.getChildAt(1);
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.isHorizontalScrollBarEnabled());
		assertTrue(web.isVerticalScrollBarEnabled());
		((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(page.isFinishing());
	}
}
