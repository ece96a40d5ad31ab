/*
 * Builds a centred loading dialog from a themed layout, animates its image whenever window focus
 * changes, and lets callers set its text through a chainable setMessage().
 */
package com.galtalix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtalix.utils.RUtils;

/**
 * 正在加载提示框
 */
public class FCProgressDialog extends Dialog {

	private Context context = null;

	private FCProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	private FCProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * The only way to get an instance; the content view is set here, so setMessage() can find its
	 * text view right away.
	 */
	public static FCProgressDialog createDialog(Context context) {
		FCProgressDialog customProgressDialog = new FCProgressDialog(context, RUtils.getStyle("CustomProgressDialog"));
		customProgressDialog.setContentView(RUtils.getLayoutId("fc_loading"));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * Runs on focus gain and loss alike, restarting the animation each time, and expects the
	 * layout to contain the image view.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		ImageView imageView = (ImageView) findViewById(RUtils.getViewId("fc_loading_img"));
		Animation anim = AnimationUtils.loadAnimation(context, RUtils.getAnimId("fc_loading"));
		imageView.startAnimation(anim);
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 */
	public FCProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(RUtils.getViewId("fc_loading_tv"));

		// If the text view is missing, the message is left unset and no exception is thrown.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}
}
