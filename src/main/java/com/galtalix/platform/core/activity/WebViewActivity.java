/*
 * Builds a web page entirely in code: a vertical layout with a title bar holding a close button,
 * and below it a WebView that fills the remaining height. The orientation, the scroll bar
 * visibility and the address to load are read from the starting intent's extras, so the empty
 * subclass used for the member center behaves identically. The title bar is child 0 of the root
 * and the WebView is child 1, an order tests rely on when they look up the WebView.
 */
package com.galtalix.platform.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.StateListDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtalix.platform.core.R;

/**
 * 网页页面：标题栏带关闭按钮，下方为WebView
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no "orientation" extra the page keeps SCREEN_ORIENTATION_UNSPECIFIED and follows
		// the system. It is set before any view is built.
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		// 48 dp converted to pixels, e.g. density 2.0 gives 96 px. It is used both as the bar
		// height and as the square close button's width and height.
		int titleHeight = (int) (48 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.fc_page_bg);

		// 标题栏及关闭按钮
		FrameLayout titleBar = new FrameLayout(this);
		titleBar.setBackgroundResource(R.drawable.fc_page_title_bg);
		// The pressed entry must be added before the empty state set: a state list uses the first
		// entry whose states match, and the empty set matches every state.
		StateListDrawable closeBg = new StateListDrawable();
		closeBg.addState(new int[] { android.R.attr.state_pressed }, getDrawable(R.drawable.fc_btn_webview_close_pressed));
		closeBg.addState(new int[] {}, getDrawable(R.drawable.fc_btn_webview_close_normal));
		Button btnClose = new Button(this);
		btnClose.setText("关闭");
		// Zero padding leaves the whole square, only titleHeight wide, for the button text.
		btnClose.setPadding(0, 0, 0, 0);
		btnClose.setBackground(closeBg);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this activity; no result is set for the caller.
				finish();
			}
		});
		titleBar.addView(btnClose, new FrameLayout.LayoutParams(titleHeight, titleHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		root.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));

		// 网页，设置了WebViewClient后链接在本页面内打开
		WebView webView = new WebView(this);
		webView.setBackgroundResource(R.drawable.fc_web_page_bg);
		webView.setHorizontalScrollBarEnabled(getIntent().getBooleanExtra("horizontalScrollBarEnabled", true));
		webView.setVerticalScrollBarEnabled(getIntent().getBooleanExtra("verticalScrollBarEnabled", true));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every certificate error is refused: the user sees a short toast and the load is
				// cancelled instead of going on.
				Toast.makeText(WebViewActivity.this, R.string.notification_error_ssl_cert_invalid, Toast.LENGTH_SHORT).show();
				handler.cancel();
			}
		});
		// Height 0 with weight 1 gives the WebView all the height left under the fixed title bar.
		root.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		// Loading starts only after the view tree is in place, using the "url" extra unchanged.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
