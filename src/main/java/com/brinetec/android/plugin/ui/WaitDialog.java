/*
 * Shows a loading dialog whose layout and views are found by resource name at runtime, and lets
 * callers change the loading text.
 */
package com.brinetec.android.plugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 加载等待对话框 */
public final class WaitDialog extends Dialog {
	
	TextView messageView;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		Resources r = context.getResources();
		String packageName = context.getPackageName();
		// Names are resolved with getIdentifier instead of R constants, so this layout and these
		// ids must exist in the host app's package.
		View view = LayoutInflater.from(context).inflate(r.getIdentifier("brinetec_plugin_wait_dialog", "layout", packageName), null);
		LinearLayout layout = (LinearLayout) view.findViewById(r.getIdentifier("brinetec_waitHttpResDialog", "id", packageName));
		messageView = (TextView) view.findViewById(r.getIdentifier("brinetec_loading_text", "id", packageName));
		// The LinearLayout found by id, rather than the inflated root, becomes the dialog's
		// content.
		setContentView(layout);
	}
	
	/** 设置对话框信息 */
	public final void setMessage(String info){
		messageView.setText(info);
	}
	
}
