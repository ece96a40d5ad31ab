/*
 * Runs a two-step phone login. sendSMS checks the number, stores it in the static phone, requests
 * a code on a worker thread, and on success unlocks the code field and starts a 60-second
 * countdown on the send button. phoneRegister then requires the field to still hold that number
 * and a valid code before it calls phoneLogin. Both workers set pageState before their request,
 * and mHandler reads it to decide whether SUCCESS means the code was sent or the user is logged
 * in. Back and the back image both reopen FCLoginActivity.
 */
package com.galtalix.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtalix.FCCommonData;
import com.galtalix.GaltaLix;
import com.galtalix.event.FCLoginEvent;
import com.galtalix.user.FCUserSession;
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
 * 手机快捷登录/注册页面
 *
 */
public class FCPhoneLoginActivity extends FCActivity implements
		OnClickListener, OnFocusChangeListener {

	public static final String TAG = "FCPhoneLoginActivity";
	
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private ImageView imageBack;
	/**
	 * Values of pageState, telling mHandler which request a SUCCESS message answers.
	 */
	private static final int PAGE_STATE_SENDSMS = 1;
	private static final int PAGE_STATE_PHONELOGIN = 2;
	/**
	 * Failure codes posted with the FCException as msg.obj.
	 */
	private static final int SENDSMS_FAIL = 3;
	private static final int PHONELOGIN_FAIL = 4;
	private EditText etPhone;
	private EditText etSmsCode;
	private Button btnSendSMS;
	private Button btnSumit;
	/**
	 * Written on the worker thread just before each request.
	 */
	private int pageState = PAGE_STATE_SENDSMS;
	/**
	 * Static, so it holds the last number a code was requested for across instances; phoneRegister
	 * compares the field against it.
	 */
	private static String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("fc_phone_login"));
		LinearLayout mainLayout = (LinearLayout) findViewById(RUtils.getViewId("fc_phone_login_main_layout"));
		// An alpha of 255 keeps the background fully opaque.
		mainLayout.getBackground().setAlpha(255);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Guarded because setFinishOnTouchOutside needs HONEYCOMB or later.
			setFinishOnTouchOutside(false);// 設置無法點擊外部
		}

		
	}

	@Override
	public void initView() {
		etPhone = (EditText)findViewById(RUtils.getViewId("fc_phone"));
		etSmsCode =  (EditText)findViewById(RUtils.getViewId("fc_smscode"));
		btnSendSMS = (Button) findViewById(RUtils.getViewId("fc_sendmessage_btn"));
		btnSumit = (Button) findViewById(RUtils.getViewId("fc_submit_btn"));
		imageBack = (ImageView) findViewById(RUtils.getViewId("fc_phone_login_back_image"));
	}

	@Override
	public void initEvent() {
		btnSendSMS.setOnClickListener(this);
		btnSumit.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		etPhone.setOnFocusChangeListener(this);
		etSmsCode.setOnFocusChangeListener(this);
	}

	@Override
	public void initData() {
		// The code field stays unfocusable until a code has been sent.
		etSmsCode.setFocusable(false);
		etSmsCode.setFocusableInTouchMode(false);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Swaps each field's hint between its focused and unfocused string.
		if (view == etPhone) {
			etPhone.setHint(hasFocus ? RUtils
					.getStringId("fc_sendsms_phone_hint_focused") : RUtils
					.getStringId("fc_sendsms_phone_hint"));
		} else if (view == etSmsCode) {
			etSmsCode.setHint(hasFocus ? RUtils
					.getStringId("fc_sendsms_smscode_hint_focused") : RUtils
					.getStringId("fc_sendsms_smscode_hint"));
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				AndroidUtils.closeProgress(FCPhoneLoginActivity.this);
				switch (msg.what) {
				case SUCCESS:
					JSONObject props = (JSONObject) msg.obj;
					String returnmsg = JSONUtils.getString(props, "msg");
					AndroidUtils.showToast(FCPhoneLoginActivity.this, returnmsg,
							Toast.LENGTH_LONG);
					if (pageState == PAGE_STATE_SENDSMS) {
						etSmsCode.setFocusable(true);
						etSmsCode.setFocusableInTouchMode(true);
						etSmsCode.requestFocus();
						// Counts down 60000 ms in 1000 ms ticks on btnSendSMS, i.e. 60 ticks.
						CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(btnSendSMS, 60000, 1000);
				        mCountDownTimerUtils.start();
					}
					if(pageState == PAGE_STATE_PHONELOGIN){
						String userId = JSONUtils.getString(props, "Uin");
						String username = JSONUtils.getString(props, "username");
						String password = JSONUtils.getString(props, "password");
						String sessionId = JSONUtils.getString(props, "SessionId");
						FCUserSession.instance().setUserId(userId);
						FCUserSession.instance().setSessionId(sessionId);
						FCUserSession.instance().setUsername(username);
						FCUserSession.instance().setAccountType(FCCommonData.ACCOUNT_TYPE_GALTALIX);
						// Saves the account as "username,password,2", joined by commas.
						FCUserSession.instance().addOrFrontAccountInfo(username+","+password+",2");
						// Finishes before firing the login event.
						finish();
						FCLoginEvent.onLoginSuccess(userId, sessionId,username);
					}
					break;
				case SENDSMS_FAIL:
					Exception e = (Exception) msg.obj;
					AndroidUtils.showToast(FCPhoneLoginActivity.this,
							((FCException) e).getName(), Toast.LENGTH_LONG);
					break;
				case PHONELOGIN_FAIL:
					 e = (Exception) msg.obj;
					AndroidUtils.showToast(FCPhoneLoginActivity.this,
							((FCException) e).getName(), Toast.LENGTH_LONG);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view.equals(btnSendSMS)) 
			sendSMS();
		else if (view.equals(btnSumit))
			phoneRegister();
		else if (view.equals(imageBack))
			backToLogin();
	}


	private void sendSMS() {
		// Stored before validation, so an invalid number still replaces the last one.
		phone = etPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			AndroidUtils.showToast(
					FCPhoneLoginActivity.this,
					getString(RUtils
							.getStringId("fc_error_sendsms_phone_empty")),
					Toast.LENGTH_LONG);
			etPhone.requestFocus();
		} else if (!SendCodeChecker.checkPhone(phone)) {
			AndroidUtils.showToast(
					FCPhoneLoginActivity.this,
					getString(RUtils
							.getStringId("fc_error_sendsms_phone_invalid")),
					Toast.LENGTH_LONG);
			etPhone.requestFocus();
		} else {
			FCThread progressThread = new FCThread() {
				@Override
				public void run() {
					try {
						AndroidUtils.showProgress(
								FCPhoneLoginActivity.this,
								"",
								getResources().getString(
										RUtils.getStringId("fc_login_loading_tip")), false,
								false, this);
						pageState = PAGE_STATE_SENDSMS;
						JSONObject props = FCWebApiImpl.instance().sendSMS(
								phone, "", FCCommonData.SENDSMS_TYPE_PHONEREGISTER);
						AndroidUtils.closeProgress(FCPhoneLoginActivity.this);
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = props;
						mHandler.sendMessage(msg);
					} catch (FCException e) {
						e.printStackTrace();
						AndroidUtils.closeProgress(FCPhoneLoginActivity.this);
						if (!isDestory()) {
							Message msg = new Message();
							msg.what = SENDSMS_FAIL;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
					}
				}
			};
			progressThread.start();
		}
	}

	private void phoneRegister() {
		final String regPhone = etPhone.getText().toString().trim();
		final String smscode = etSmsCode.getText().toString().trim();
		// Before any code request in the process, phone is null and equals is false, so this
		// branch clears the field.
		if(!regPhone.equals(phone)){
			AndroidUtils.showToast(
					FCPhoneLoginActivity.this,
					getString(RUtils
							.getStringId("fc_error_sendsms_phone_changed_empty")),
					Toast.LENGTH_LONG);
			etPhone.setText("");
			etPhone.requestFocus();
		}
		else if (StringUtils.isEmpty(smscode)) {
			AndroidUtils.showToast(
					FCPhoneLoginActivity.this,
					getString(RUtils
							.getStringId("fc_error_sendsms_smscode_empty")),
					Toast.LENGTH_LONG);
			etSmsCode.requestFocus();
		} else if (!SendCodeChecker.checkSMSCode(smscode)) {
			AndroidUtils.showToast(
					FCPhoneLoginActivity.this,
					getString(RUtils
							.getStringId("fc_error_sendsms_smscode_invalid")),
					Toast.LENGTH_LONG);
			etSmsCode.requestFocus();
		} else {
			FCThread progressThread = new FCThread() {
				@Override
				public void run() {
					try {
						AndroidUtils.showProgress(
								FCPhoneLoginActivity.this,
								"",
								getResources().getString(
										RUtils.getStringId("fc_login_loading_tip")), false,
								false, this);
						pageState = PAGE_STATE_PHONELOGIN;
						// Sends the stored phone, which equals regPhone once the checks above
						// pass.
						JSONObject props = FCWebApiImpl.instance().phoneLogin(
								phone, smscode);
						AndroidUtils.closeProgress(FCPhoneLoginActivity.this);
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = props;
						mHandler.sendMessage(msg);
					} catch (FCException e) {
						e.printStackTrace();
						AndroidUtils.closeProgress(FCPhoneLoginActivity.this);
						if (!isDestory()) {
							Message msg = new Message();
							msg.what = PHONELOGIN_FAIL;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
					}
				}
			};
			progressThread.start();
		}
	}
	
	private void backToLogin() {
		// Starts the login screen from GaltaLix's mCurrActivity rather than from this activity,
		// then finishes.
		Intent intent = new Intent(GaltaLix.instance().mCurrActivity,
				FCLoginActivity.class);
		GaltaLix.instance().mCurrActivity.startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The back key returns to the login screen instead of only closing this one.
		backToLogin();
	}
}
