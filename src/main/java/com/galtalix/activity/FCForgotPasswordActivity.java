/*
 * Runs a password-reset flow on two pages held by a ViewSwitcher. The first page takes a username,
 * a phone-or-email choice and a verification code; the second takes the new password twice. Each
 * action runs its input checks, then makes its web call on an FCThread behind a progress dialog
 * and posts a what-coded Message to mHandler. pageState is the shared step marker: the worker
 * writes it before posting, and handleMessage reads it to decide whether a success starts the
 * resend countdown or moves to the password page. Back navigation also reads it, returning either
 * to the first page or to the login activity.
 */
package com.galtalix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galtalix.FCCommonData;
import com.galtalix.GaltaLix;
import com.galtalix.user.SendCodeChecker;
import com.galtalix.utils.AndroidUtils;
import com.galtalix.utils.CountDownTimerUtils;
import com.galtalix.utils.FCThread;
import com.galtalix.utils.JSONUtils;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.web.FCException;
import com.galtalix.web.FCWebApiImpl;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class FCForgotPasswordActivity extends FCActivity
		implements View.OnClickListener, View.OnFocusChangeListener {

	public static final String TAG = FCForgotPasswordActivity.class.getSimpleName();

	// 定义页面所有的UI控件
	private EditText etUsername;

	private Spinner etPhoneOrEmail;

	private EditText etSmsCode;

	private EditText etPassword;

	private EditText etRePassword;

	private Button btnSendCode;

	private Button btnSendCodeSumit;

	private Button btnChangePasswordSumit;

	private ImageView imageBack;

	private ImageView changePasswordImageBack;

	private ViewSwitcher forgotpasswordSwitcher;

	/**
	 * SUCCESS and FAIL are Message what codes; they share numbers with the PAGE_STATE constants
	 * below but are never compared with pageState.
	 */
	protected static final int SUCCESS = 1;

	protected static final int FAIL = 0;

	/**
	 * SENDSMS_FAIL is posted both when sending a code fails and when checking it fails;
	 * CHANGEPASSWORD_FAIL is posted only when the final reset call fails.
	 */
	private static final int SENDSMS_FAIL = 3;

	private static final int CHANGEPASSWORD_FAIL = 4;

	/**
	 * The PAGE_STATE values are stored in pageState, which starts at 1 (PAGE_STATE_SENDSMS).
	 * Worker threads write it, and mHandler and onBackPressed read it.
	 */
	private static final int PAGE_STATE_SENDSMS = 1;

	private static final int PAGE_STATE_CHECKCODE = 2;

	private static final int PAGE_STATE_CHANGEPASSWORD = 3;

	/**
	 * 当前页面state
	 */
	private int pageState = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 根据布局文件初始化布局
		setContentView(RUtils.getLayoutId("fc_forgotpassword_main"));
		// 设置透明度
		LinearLayout mainLayout = (LinearLayout) findViewById(
				RUtils.getViewId("fc_forgotpassword_main_layout"));
		mainLayout.getBackground().setAlpha(200);
		// 判断SDK版本，若为3.0以上版本需设置对话框特性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false); // 设置窗口在空白区域不可点击
		}
	}

	/**
	 * Must run before initEvent, which registers listeners on every field set here.
	 */
	public void initView() {
		forgotpasswordSwitcher = (ViewSwitcher) findViewById(
				RUtils.getViewId("fc_forgotpassword_switcher"));

		// 根据控件ID找到对应的Java对象
		etUsername = (EditText) findViewById(RUtils.getViewId("fc_username_et"));

		etPhoneOrEmail = (Spinner) findViewById(RUtils.getViewId("fc_phone_or_email"));

		etSmsCode = (EditText) findViewById(RUtils.getViewId("fc_smscode"));

		etPassword = (EditText) findViewById(RUtils.getViewId("fc_password_et"));

		etRePassword = (EditText) findViewById(RUtils.getViewId("fc_repass_et"));

		btnSendCode = (Button) findViewById(RUtils.getViewId("fc_sendmessage_btn"));

		btnSendCodeSumit = (Button) findViewById(RUtils.getViewId("fc_submit_btn"));

		btnChangePasswordSumit = (Button) findViewById(RUtils.getViewId("fc_changepassword_submit_btn"));

		imageBack = (ImageView) findViewById(RUtils.getViewId("fc_forgotpassword_back_image"));

		changePasswordImageBack = (ImageView) findViewById(
				RUtils.getViewId("fc_changepassword_back_image"));

	}

	public void initEvent() {
		btnSendCode.setOnClickListener(this);

		btnSendCodeSumit.setOnClickListener(this);

		btnChangePasswordSumit.setOnClickListener(this);

		imageBack.setOnClickListener(this);

		changePasswordImageBack.setOnClickListener(this);
		// 为UI控件添加事件监听器
		etUsername.setOnFocusChangeListener(this);

		etSmsCode.setOnFocusChangeListener(this);

		etPassword.setOnFocusChangeListener(this);

		etRePassword.setOnFocusChangeListener(this);
		// 设置选择类型事件
		etPhoneOrEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Records the selected item's text in selectedType, which sendcode later compares with
			// the literal spinner entries to choose SMS or email.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 记录当前选中的类型
				selectedType = (String) etPhoneOrEmail.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void initData() {

	}

	/**
	 * Only the code field and the two password fields have branches, so etUsername keeps its hint
	 * even though initEvent registers it. Each field shows a focused hint while edited and its
	 * normal hint otherwise, and the repeat field shares the password field's focused hint.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		/**
		 * 获取焦点与丢失焦点时切换hint内容
		 */
		if (view == etSmsCode) {
			etSmsCode.setHint(hasFocus ? RUtils.getStringId("fc_sendsms_smscode_hint_focused")
					: RUtils.getStringId("fc_sendsms_smscode_hint"));
		} else if (view == etPassword) {
			etPassword.setHint(hasFocus ? RUtils.getStringId("fc_login_password_hint_focused")
					: RUtils.getStringId("fc_login_password_hint"));
		} else if (view == etRePassword) {
			etRePassword.setHint(hasFocus ? RUtils.getStringId("fc_login_password_hint_focused")
					: RUtils.getStringId("fc_login_repass_hint"));
		}
	}

	@Override
	public void onClick(View v) {

		if (v.equals(btnSendCode)) {
			sendcode();

		} else if (v.equals(btnSendCodeSumit)) {
			checkCode();
		} else if (v.equals(btnChangePasswordSumit)) {
			changePassword();
		} else if (v.equals(imageBack)) {
			backToLogin();
		} else if (v.equals(changePasswordImageBack)) {
			// The password page's back arrow clears the username and returns to the first page,
			// leaving the typed code in place.
			etUsername.setText("");
			switchFront();
		}

	}

	// 切换到设置密码的布局
	private void switchChangePassword() {
		pageState = PAGE_STATE_CHANGEPASSWORD;
		// showNext runs with the animations that are already set; the ones assigned after it apply
		// to the next switch, the slide back to the first page.
		forgotpasswordSwitcher.showNext();
		forgotpasswordSwitcher.setInAnimation(FCForgotPasswordActivity.this,
				RUtils.getAnimId("slide_in_left"));
		forgotpasswordSwitcher.setOutAnimation(FCForgotPasswordActivity.this,
				RUtils.getAnimId("slide_out_right"));
	}

	// 切换到输入账号验证码的布局
	private void switchFront() {
		pageState = PAGE_STATE_SENDSMS;
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The send button's window token is the activity window's token, so this hides the
		// keyboard whichever page's field had focus.
		imm.hideSoftInputFromWindow(btnSendCode.getWindowToken(), 0);
		// As in switchChangePassword, the animations set after showPrevious govern the next
		// forward switch.
		forgotpasswordSwitcher.showPrevious();
		forgotpasswordSwitcher.setInAnimation(FCForgotPasswordActivity.this,
				RUtils.getAnimId("slide_in_right"));
		forgotpasswordSwitcher.setOutAnimation(FCForgotPasswordActivity.this,
				RUtils.getAnimId("slide_out_left"));
	}

	private String selectedType;

	// 发送验证码
	private void sendcode() {
		final String userName = etUsername.getText().toString().trim();

		FCThread progressThread = new FCThread() {
			@Override
			public void run() {

				JSONObject props = null;

				try {
					// Resetting pageState here makes a later SUCCESS start the resend countdown
					// instead of switching pages.
					pageState = PAGE_STATE_SENDSMS;
					// 选择类型
					if (selectedType.equals("请选择")) {
						// 提示选择空
						AndroidUtils.showToast(FCForgotPasswordActivity.this,
								getString(RUtils.getStringId("fc_error_sendsms_type_empty")),
								Toast.LENGTH_LONG);
					} else {
						AndroidUtils.showProgress(FCForgotPasswordActivity.this, "",
								getResources()
										.getString(RUtils.getStringId("fc_login_loading_tip")),
								false, false, this);

						// The comparisons below use the spinner's item text, so they must match
						// the entries shown by etPhoneOrEmail exactly; if neither matches, props
						// stays null and SUCCESS is still posted.
						FCWebApiImpl webApi = FCWebApiImpl.instance();
						// 选择类型为手机号
						if (selectedType.equals("手机号")) {
							// Phone requests go through sendSMS tagged with the forgot-password
							// type; email requests use sendEmailCode with the username alone.
							props = webApi.sendSMS(userName, "", FCCommonData.SENDSMS_TYPE_FORGOTPASSWORD);
						}
						// 选择类型为邮箱
						else if (selectedType.equals("邮箱")) {
							props = webApi.sendEmailCode(userName);
						}

						AndroidUtils.closeProgress(FCForgotPasswordActivity.this);
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = props;
						mHandler.sendMessage(msg);
					}

				} catch (FCException e) {
					e.printStackTrace();
					AndroidUtils.closeProgress(FCForgotPasswordActivity.this);

					if (isDestory())
						return;

					Message msg = new Message();
					msg.what = SENDSMS_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};

		progressThread.start();
	}

	// 校验验证码
	private void checkCode() {
		// Both code checks run before any thread starts, so an empty or malformed code toasts and
		// refocuses the code field without a network call.
		final String userName = etUsername.getText().toString().trim();
		final String smscode = etSmsCode.getText().toString().trim();
		// 判断验证码是否为空
		if (StringUtils.isEmpty(smscode)) {
			AndroidUtils.showToast(FCForgotPasswordActivity.this,
					getString(RUtils.getStringId("fc_error_sendsms_smscode_empty")),
					Toast.LENGTH_LONG);
			etSmsCode.requestFocus();
			return;
		}
		// 判断验证码格式是否正确
		else if (!SendCodeChecker.checkSMSCode(smscode)) {
			AndroidUtils.showToast(FCForgotPasswordActivity.this,
					getString(RUtils.getStringId("fc_error_sendsms_smscode_invalid")),
					Toast.LENGTH_LONG);
			etSmsCode.requestFocus();
			return;

		}

		FCThread progressThread = new FCThread() {
			@Override
			public void run() {

				JSONObject props = null;

				try {

					AndroidUtils.showProgress(FCForgotPasswordActivity.this, "",
							getResources().getString(RUtils.getStringId("fc_login_loading_tip")),
							false, false, this);

					FCWebApiImpl webApi = FCWebApiImpl.instance();
					props = webApi.checkCode(userName, smscode);

					AndroidUtils.closeProgress(FCForgotPasswordActivity.this);

					// This is set only after checkCode returns without throwing, so a rejected
					// code leaves pageState as it was. On success mHandler reads
					// PAGE_STATE_CHECKCODE and switches to the password page.
					pageState = PAGE_STATE_CHECKCODE;

					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = props;
					mHandler.sendMessage(msg);

				} catch (FCException e) {
					e.printStackTrace();
					AndroidUtils.closeProgress(FCForgotPasswordActivity.this);

					if (isDestory())
						return;

					Message msg = new Message();
					// A failed check reuses SENDSMS_FAIL, which shows the same exception-name
					// toast as a failed send.
					msg.what = SENDSMS_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};

		progressThread.start();
	}

	// 修改密码
	private void changePassword() {
		// Only the code is validated here; both password fields are passed to forgotpassword as
		// trimmed.
		final String userName = etUsername.getText().toString().trim();

		final String smscode = etSmsCode.getText().toString().trim();

		final String password = etPassword.getText().toString().trim();

		final String repassword = etRePassword.getText().toString().trim();
		// 验证校验码是否为空
		if (StringUtils.isEmpty(smscode)) {
			AndroidUtils.showToast(FCForgotPasswordActivity.this,
					getString(RUtils.getStringId("fc_error_sendsms_smscode_empty")),
					Toast.LENGTH_LONG);
			etPhoneOrEmail.requestFocus();
			return;
		}
		// 验证校验码格式是否正确
		else if (!SendCodeChecker.checkSMSCode(smscode)) {
			AndroidUtils.showToast(FCForgotPasswordActivity.this,
					getString(RUtils.getStringId("fc_error_sendsms_smscode_invalid")),
					Toast.LENGTH_LONG);
			etPhoneOrEmail.requestFocus();
			return;
		}

		FCThread progressThread = new FCThread() {
			@Override
			public void run() {

				JSONObject props = null;

				try {

					AndroidUtils.showProgress(FCForgotPasswordActivity.this, "",
							getResources().getString(RUtils.getStringId("fc_login_loading_tip")),
							false, false, this);
					// PAGE_STATE_CHANGEPASSWORD matches neither branch in mHandler's SUCCESS case,
					// so a successful reset only shows the server message and stays on this page.
					pageState = PAGE_STATE_CHANGEPASSWORD;
					FCWebApiImpl webApi = FCWebApiImpl.instance();
					props = webApi.forgotpassword(userName, password, repassword, smscode);

					AndroidUtils.closeProgress(FCForgotPasswordActivity.this);
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = props;
					mHandler.sendMessage(msg);

				} catch (FCException e) {
					e.printStackTrace();
					AndroidUtils.closeProgress(FCForgotPasswordActivity.this);

					if (isDestory())
						return;

					Message msg = new Message();
					msg.what = CHANGEPASSWORD_FAIL;
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};

		progressThread.start();
	}

	private void backToLogin() {
		// Starts FCLoginActivity using GaltaLix's stored current activity as both the intent
		// context and the caller, then finishes this activity.
		Activity mCurrActivity = GaltaLix.instance().mCurrActivity;
		Intent intent = new Intent(mCurrActivity, FCLoginActivity.class);

		GaltaLix.instance().mCurrActivity.startActivity(intent);

		finish();
	}

	@Override
	public void onBackPressed() {

		// super is not called, so back never simply finishes here. Trace: after a successful check
		// pageState is 2 and back returns to the first page; once the password page is shown it is
		// 3, and back goes to login, as it also does from the first page (1).
		if (pageState == PAGE_STATE_CHECKCODE) {
			switchFront();
		} else {
			backToLogin();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so all message handling,
	 * toasts and page switches run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				// 关闭进度条
				AndroidUtils.closeProgress(FCForgotPasswordActivity.this);

				// 根据msg对象的what值判断
				switch (msg.what) {
				case SUCCESS:

					// The toast text is the "msg" field of the server's JSON reply.
					String returnmsg = JSONUtils.getString((JSONObject) msg.obj, "msg");

					AndroidUtils.showToast(FCForgotPasswordActivity.this, returnmsg,
							Toast.LENGTH_LONG);
					// 发送验证码成功
					if (pageState == PAGE_STATE_SENDSMS) {
						// The timer is built with a 60000 ms total and a 1000 ms interval, that is
						// 60 one-second steps, and is bound to btnSendCode.
						CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
								btnSendCode, 60000, 1000);
						mCountDownTimerUtils.start();
					}
					// 校验验证码成功
					if (pageState == PAGE_STATE_CHECKCODE) {
						switchChangePassword();
					}

					break;
				// 发送验证码失败
				case SENDSMS_FAIL:
					Exception e = (Exception) msg.obj;
					// All three failure codes cast msg.obj to FCException and toast its getName()
					// value; they differ only in which worker posts them.
					AndroidUtils.showToast(FCForgotPasswordActivity.this, ((FCException) e).getName(),
							Toast.LENGTH_LONG);
					break;
				case FAIL:
					Exception e1 = (Exception) msg.obj;
					AndroidUtils.showToast(FCForgotPasswordActivity.this, ((FCException) e1).getName(),
							Toast.LENGTH_LONG);
					break;
				// 修改密码失败
				case CHANGEPASSWORD_FAIL:
					Exception e2 = (Exception) msg.obj;
					AndroidUtils.showToast(FCForgotPasswordActivity.this, ((FCException) e2).getName(),
							Toast.LENGTH_LONG);

					break;

				default:
					break;
				}

				super.handleMessage(msg);

			} catch (Exception e) {
				// Exceptions raised while handling are printed and swallowed, so none escape
				// handleMessage.
				e.printStackTrace();
			}
		}
	};
}
