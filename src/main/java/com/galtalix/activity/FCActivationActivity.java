/*
 * Collects an activation code and submits it for the current session's user, then reports the
 * outcome to the calling activity. Either the submit button or an editor action on the text field
 * calls doActive, which rejects blank input and then runs the web call on an FCThread behind a
 * progress dialog. The worker posts SUCCESS or FAIL to mHandler, whose handleMessage runs on the
 * thread that created the activity. Success sets RESULT_OK and finishes; failure shows a toast and
 * keeps the form open.
 */
package com.galtalix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtalix.user.FCUserSession;
import com.galtalix.utils.AndroidUtils;
import com.galtalix.utils.FCThread;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.web.FCException;
import com.galtalix.web.FCWebApiImpl;

import org.json.JSONObject;

/**
 * 激活码输入页面
 */
public class FCActivationActivity extends FCActivity implements View.OnClickListener {

	public static final String TAG = FCActivationActivity.class.getSimpleName();

	private EditText etActivationCode;

	private Button btnSubmit;

	protected static final int SUCCESS = 1;

	protected static final int FAIL = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 根据布局文件初始化布局
		setContentView(RUtils.getLayoutId("fc_activation"));
		// 判断SDK版本，若为3.0以上版本需设置对话框特性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false); // 设置窗口在空白区域不可点击
		}

	}

	/**
	 * Must run before initEvent, which dereferences both fields set here.
	 */
	public void initView() {
		etActivationCode = (EditText) findViewById(RUtils.getViewId("fc_activation_et"));
		btnSubmit = (Button) findViewById(RUtils.getViewId("fc_activation_submit_btn"));
	}

	public void initEvent() {

		btnSubmit.setOnClickListener(this);
		etActivationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Any editor action, such as the keyboard's done key, hides the keyboard and then
				// submits the same way the button does.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etActivationCode.getWindowToken(),
						0);
				doActive();
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {

		if (v.equals(btnSubmit)) {
			doActive();
		}
	}

	public void onBackPressed() {

		super.onBackPressed();
		this.setResult(RESULT_CANCELED);
	}

	private void doActive() {

		// Because of the trim, input made only of whitespace counts as empty and never reaches the
		// server.
		final String activationCode = etActivationCode.getText().toString().trim();

		if (StringUtils.isEmpty(activationCode)) {
			AndroidUtils.showToast(FCActivationActivity.this, getString(
					RUtils.getStringId("fc_error_activation_code_empty")), Toast.LENGTH_LONG);
			etActivationCode.requestFocus();
			return;
		}

		FCThread progressThread = new FCThread() {

			@Override
			public void run() {

				JSONObject props = null;

				try {
					AndroidUtils.showProgress(FCActivationActivity.this, "",
							getResources().getString(RUtils.getStringId("fc_login_loading_tip")),
							false, false, this);

					FCWebApiImpl webApi = FCWebApiImpl.instance();

					props = webApi.active(FCUserSession.instance().getUserId(), activationCode);

					AndroidUtils.closeProgress(FCActivationActivity.this);

					// If the activity was destroyed during the request, no message is posted, so
					// the handler never finishes or toasts on a dead activity.
					if (isDestory())
						return;

					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = props;
					mHandler.sendMessage(msg);

				} catch (FCException e) {
					e.printStackTrace();
					AndroidUtils.closeProgress(FCActivationActivity.this);

					if (isDestory())
						return;

					Message msg = new Message();
					msg.what = FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};

		progressThread.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which
	 * lets handleMessage touch views and call finish.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// 关闭进度条
				AndroidUtils.closeProgress(FCActivationActivity.this);

				// 根据msg对象的what值判断
				switch (msg.what) {
				// 激活成功
				case SUCCESS:
					// RESULT_OK tells the caller that activation succeeded, unlike the
					// RESULT_CANCELED set on back press.
					FCActivationActivity.this.setResult(Activity.RESULT_OK);
					FCActivationActivity.this.finish();
					break;
				// 激活失败
				case FAIL:
					Exception e = (Exception) msg.obj;
					AndroidUtils.showToast(FCActivationActivity.this, getString(
							RUtils.getStringId("fc_error_active_failed")), Toast.LENGTH_LONG);
					break;

				default:
					break;
				}

				super.handleMessage(msg);

			} catch (Exception e) {
				// Any exception raised while handling is printed and swallowed, so it does not
				// escape handleMessage.
				e.printStackTrace();
			}
		}
	};
}
