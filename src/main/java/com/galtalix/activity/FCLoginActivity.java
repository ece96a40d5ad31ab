/*
 * Runs the login and registration screen and its three sign-in paths: a device-ID quick login that
 * starts as soon as the screen is created, an automatic login with the first cached account, and a
 * manual login or registration from the form. Each path calls FCWebApiImpl on an FCThread, writes
 * username, password and accountType into the top level of the response JSON, and posts it to
 * mHandler. On the main thread, mHandler fills FCUserSession, puts the account first in the cached
 * list, and then either opens activation or finishes and fires the login event. mCurrUsername,
 * mCurrPassword, mCurrAccountType, pageState and mCurrLoginWay are shared by the click handlers,
 * the background threads, mHandler and onActivityResult.
 */
package com.galtalix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galtalix.FCCommonData;
import com.galtalix.event.FCLoginEvent;
import com.galtalix.event.FCRegisterEvent;
import com.galtalix.user.AccountChecker;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.AndroidUtils;
import com.galtalix.utils.FCThread;
import com.galtalix.utils.JSONUtils;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.web.FCException;
import com.galtalix.web.FCWebApiImpl;
import com.galtalix.widget.AccountChooserAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录界面
 * */
public class FCLoginActivity extends FCActivity implements View.OnClickListener,View.OnFocusChangeListener{
	public static final String TAG = "FCLoginActivity";
	private EditText etUsername;
	private EditText etPassword;
	private Button btnSubmit;
	private Button btnLocalLogin;
	private Button btnGoLogin;
	private Button btnGoRegister;
	private EditText etRepass;
	private ViewSwitcher loginSwitcher;
	private ImageView imageBack;
	
	/**
	 * The account currently offered for automatic login. It comes from the first cached entry, or
	 * is set by mHandler before activation so the login can be retried afterwards.
	 */
	private String mCurrUsername;
	private String mCurrPassword;
	private int mCurrAccountType;
	/**
	 * -1 means no login has produced a result yet, so a successful activation result then triggers
	 * no retry.
	 */
	private int mCurrLoginWay = -1; //登录方式：1,快速登录;2,自动登录;3,手动登录
	
	private FrameLayout accountChooseLayout;
	private ImageView imageChooseAccount;
	private TextView tvCurrAccount;
	private PopupWindow accountsPopupWindow;
	private ListView accountsListView;
	
	private static final int LOGIN_WAY_LOCAL_LOGIN = 1; //本地快速登录
	private static final int LOGIN_WAY_AUTO_LOGIN = 2; //账号自动登录
	private static final int LOGIN_WAY_LOGIN = 3; //账号密码登录
	/**
	 * Message codes for mHandler. They are a separate space from the LOGIN_WAY values and the
	 * request codes, even though some numbers repeat.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	private static final int LOGIN_FAIL = 3;
	private static final int REGISTER_FAIL = 4;
	private static final int AUTO_LOGIN_FAIL = 5;
	private static final int LOCAL_LOGIN_FAIL = 6;
	
	/**
	 * pageState decides whether doLogin calls login or register, whether the repeat password is
	 * checked, and which failure code is posted.
	 */
	private static final int PAGE_STATE_FRONT = 1; //当前页面状态是主页
	private static final int PAGE_STATE_LOGIN = 2; //当前页面状态是登录页
	private static final int PAGE_STATE_REGISTER = 3; //当前页面状态是注册页
	private int pageState = PAGE_STATE_FRONT; //默认状态是主页
	/**
	 * Request codes passed to startActivityForResult. Only ACTIVATION_CODE_REQUEST is handled in
	 * onActivityResult.
	 */
	private static final int ACTIVATION_CODE_REQUEST = 1; //激活返回码
	private static final int PHONELOGIN_CODE_REQUEST = 2; //手机登录返回码
	private static final int FORGOTPASSWORD_CODE_REQUEST = 3; //忘记密码返回码
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the quick login starts, and that login runs on its own thread,
		// so the screen is up while the request is in progress.
		setContentView(RUtils.getLayoutId("fc_login_main"));
		
		//进入快速登录
		doLocalLogin();
		
		/**3.0及以上版本点击背景层不关闭界面*/
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			setFinishOnTouchOutside(false);
		}
	}
	
	@Override
	public void initView() {
		// Views are looked up by resource name through RUtils. The click and focus setup, the
		// cached-account view and the page switches all read these fields, so this lookup has to
		// come first.
		etUsername = (EditText)findViewById(RUtils.getViewId("fc_username_et"));
		etPassword = (EditText)findViewById(RUtils.getViewId("fc_password_et"));
		etRepass = (EditText)findViewById(RUtils.getViewId("fc_repass_et"));
		btnSubmit = (Button)findViewById(RUtils.getViewId("fc_submit_btn"));
		btnLocalLogin = (Button)findViewById(RUtils.getViewId("fc_local_login_btn"));
		btnGoLogin = (Button)findViewById(RUtils.getViewId("fc_go_login_btn"));
		btnGoRegister = (Button)findViewById(RUtils.getViewId("fc_go_register_btn"));
		loginSwitcher = (ViewSwitcher)findViewById(RUtils.getViewId("fc_login_switcher"));
		imageBack = (ImageView)findViewById(RUtils.getViewId("fc_login_back_image"));
	}
	@Override
	public void initEvent() {
		// Submit, the local-login button, the two page buttons, the back image and the phone-login
		// and forgot-password texts all go to onClick. Both text fields report focus changes to
		// onFocusChange.
		btnSubmit.setOnClickListener(this);
		btnLocalLogin.setOnClickListener(this);
		btnGoLogin.setOnClickListener(this);
		btnGoRegister.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		etUsername.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		findViewById(RUtils.getViewId("fc_phone_login_tv")).setOnClickListener(this);
		findViewById(RUtils.getViewId("fc_forgotpassword_tv")).setOnClickListener(this);
	}

	@Override
	public void initData() {
		try{
			// Shows the account chooser only when cached accounts exist, taking the first entry as
			// the current account. It uses btnLocalLogin, so initView must already have run.
			ArrayList<String> accountList = (ArrayList<String>)FCUserSession.instance().buildAccountInfosFromCache();
			if(accountList.size() > 0) {
				/**账号选择视图初始化*/
				accountChooseLayout = (FrameLayout)findViewById(RUtils.getViewId("fc_login_accounts_layout"));
				tvCurrAccount = (TextView)findViewById(RUtils.getViewId("fc_cur_account_tv"));
				imageChooseAccount = (ImageView)findViewById(RUtils.getViewId("fc_account_choose_image"));
				
				// Each entry has the form "username,password,accountType", the same string
				// mHandler builds. For example, "alice,pw1,2" gives username alice, password pw1
				// and type 2.
				String[] accountInfo = accountList.get(0).split(",");
				this.mCurrUsername = accountInfo[0];
				this.mCurrPassword = accountInfo[1];
				this.mCurrAccountType = Integer.parseInt(accountInfo[2]);
				tvCurrAccount.setText(mCurrUsername);
				
				imageChooseAccount.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						showAccountChooser();
					}
				});
				accountChooseLayout.setVisibility(View.VISIBLE);
				//如果快速登录已经存在 设为不可见
				btnLocalLogin.setVisibility(View.GONE);
			}
		}catch(Exception e){
			// A malformed entry, such as one with fewer than three fields or a non-numeric type,
			// lands here and leaves the chooser hidden and the local-login button visible.
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Swaps each field's hint between its focused and unfocused text.
		if(view == etUsername) {
			etUsername.setHint((hasFocus ? RUtils.getStringId("fc_login_username_hint_focused") : RUtils.getStringId("fc_login_username_hint")));
		} else if(view == etPassword) {
			etPassword.setHint((hasFocus ? RUtils.getStringId("fc_login_password_hint_focused") : RUtils.getStringId("fc_login_password_hint")));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btnSubmit)) {
			doLogin();
		} else if (view.equals(btnLocalLogin)) {
			doLocalLogin();
		} else if(view.equals(btnGoLogin)) {
			// Auto-login needs a local account with a username, or a Galtalix account with both
			// username and password. A local account with password "" still qualifies; everything
			// else opens the manual login page.
			if((!StringUtils.isEmpty(mCurrUsername) && mCurrAccountType == FCCommonData.ACCOUNT_TYPE_LOCAL) || 
				(mCurrAccountType == FCCommonData.ACCOUNT_TYPE_GALTALIX && !StringUtils.isEmpty(mCurrUsername) && !StringUtils.isEmpty(mCurrPassword))) {
				doAutoLogin();
			} else {
				goLogin();
			}
		} else if(view.equals(btnGoRegister)) {
			goRegister();
		} else if(view.getId() == RUtils.getViewId("fc_phone_login_tv")) {
			startActivityForResult(new Intent(this, FCPhoneLoginActivity.class), PHONELOGIN_CODE_REQUEST);
			finish(); //手机登录页返回时重新打开登录页
		} else if(view.getId() == RUtils.getViewId("fc_forgotpassword_tv")) {
			startActivityForResult(new Intent(this, FCForgotPasswordActivity.class), FORGOTPASSWORD_CODE_REQUEST);
			finish(); //忘记密码页返回时重新打开登录页
		}  else if(view.equals(imageBack)) {
			// Leaving the form clears all three fields and reports a register cancel whether the
			// form was in login or register mode.
			etUsername.setText("");
			etPassword.setText("");
			etRepass.setText("");
			FCRegisterEvent.onRegisterCancle();
			pageState = PAGE_STATE_FRONT;
			switchFront();
		}
	}

	/**
	 * Reports a login cancel after the default back handling has run.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		FCLoginEvent.onLoginCancle();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful activation the login is retried the same way it was first done.
		// Manual logins retry through doAutoLogin, using the credentials mHandler saved before it
		// opened activation.
		if(requestCode == ACTIVATION_CODE_REQUEST) { //激活
			if(resultCode == RESULT_OK) {
				if(mCurrLoginWay == LOGIN_WAY_LOCAL_LOGIN) {
					doLocalLogin();
				} else if(mCurrLoginWay == LOGIN_WAY_AUTO_LOGIN || mCurrLoginWay == LOGIN_WAY_LOGIN) {
					doAutoLogin();
				}
			} else {
				// A cancelled or failed activation drops the session that mHandler had already
				// filled.
				FCUserSession.instance().cleanSession();
			}
		}
	}
	
	/**
	 * 重置用户视图
	 * */
	public void resetAccountChooserView() {
		// Called after the chooser moves an entry to the front. It re-reads the list and makes its
		// first entry current; an empty list clears the current account and brings back the
		// local-login button.
		ArrayList<String> accountList = FCUserSession.instance().getAccountList();
		if(accountList.size() == 0) { //没有账号
			mCurrUsername = null;
			mCurrPassword = null;
			mCurrAccountType = 0;
			hideAccountChooser();
			accountChooseLayout.setVisibility(View.GONE);
			btnLocalLogin.setVisibility(View.VISIBLE);
		} else {
			String[] accountInfo = accountList.get(0).split(",");
			mCurrUsername = accountInfo[0];
			mCurrPassword = accountInfo[1];
			mCurrAccountType = Integer.parseInt(accountInfo[2]);
			tvCurrAccount.setText(mCurrUsername);
			// Asks the chooser list to redraw so it reflects the reordered accounts.
			accountsListView.invalidate();
		}
	}
	
	/**显示用户选择视图*/
	private void showAccountChooser() {
		// The popup is built once on first use and reused afterwards, so the adapter is created
		// only one time.
		if(accountsPopupWindow == null) {
			View accountsWindow = getLayoutInflater().inflate(RUtils.getLayoutId("fc_account_chooser"), null);
			accountsListView = (ListView)accountsWindow.findViewById(RUtils.getViewId("fc_account_list"));
			AccountChooserAdapter accountsAdapter = new AccountChooserAdapter(this);
			accountsListView.setAdapter(accountsAdapter);
			accountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A null item marks the "add account" row. Any other item is an account string
					// in the cached format.
					String accountInfo = (String)accountsListView.getAdapter().getItem(position);
					if(accountInfo == null) { //如果是 增加账号 item
						//隐藏popupwindow
						hideAccountChooser();
						goLogin();
					} else { //如果是 账号 item
						// Moves the chosen account to the front of the cached list, so the reset
						// that follows picks it up as current.
						FCUserSession.instance().addOrFrontAccountInfo(accountInfo);
						resetAccountChooserView();
						hideAccountChooser();
					}
				}
			});
			// The popup is as wide as the account row and three times its height. Its width and
			// height are read when it is built, so the row must already be laid out by then.
			accountsPopupWindow = new PopupWindow(accountsWindow, accountChooseLayout.getWidth(), accountChooseLayout.getHeight() * 3, true);
			accountsPopupWindow.setOutsideTouchable(false);
			accountsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			accountsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					imageChooseAccount.setImageResource(RUtils.getDrawableId("fc_btn_account_choose_normal"));
				}
			});
		}
		// Shows the pressed icon while the popup is open; the dismiss listener restores the normal
		// icon.
		imageChooseAccount.setImageResource(RUtils.getDrawableId("fc_btn_account_choose_pressed"));
		
			// The y offset is the row's window y plus its height plus 8. For example, a row at
			// y=200 that is 48 tall gives 256.
			int[] location = new int[2];
			accountChooseLayout.getLocationInWindow(location);
			accountsPopupWindow.showAtLocation(accountChooseLayout, Gravity.LEFT|Gravity.BOTTOM, location[0], location[1] + accountChooseLayout.getHeight() + 8);
	}
	
	private void hideAccountChooser(){
		if(accountsPopupWindow != null) {
			accountsPopupWindow.dismiss();
		}
	}
	
	/**执行跳转到登录页面*/
	private void goLogin() {
		// INVISIBLE rather than GONE hides the repeat-password field but keeps its space in the
		// layout.
		etRepass.setVisibility(View.INVISIBLE);
		
		etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// In login mode, Done on the password field hides the keyboard and submits. Returning
		// false lets the default editor action run as well.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
				doLogin();
				return false;
			}
        });
		
		btnSubmit.setBackgroundResource(RUtils.getDrawableId("fc_btn_login_selector"));
		btnSubmit.setText(RUtils.getStringId("fc_login_button"));
		
		pageState = PAGE_STATE_LOGIN;
		switchLogin();
	}
	
	/**执行跳转到注册页面*/
	private void goRegister() {
		// In register mode the submit action moves to the repeat-password field.
		etRepass.setVisibility(View.VISIBLE);
		
		etRepass.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etRepass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
				doLogin();
				return false;
			}
		});
		
		// The password field's listener is removed so that only the last field submits, and Next
		// moves focus onward instead.
		etPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etPassword.setOnEditorActionListener(null);
		
		btnSubmit.setBackgroundResource(RUtils.getDrawableId("fc_btn_register_selector"));
		btnSubmit.setText(RUtils.getStringId("fc_register_button"));
		
		pageState = PAGE_STATE_REGISTER;
		switchLogin();
	}
	
	/**
	 * 登录页进入时各控件变化
	 * */
	private void switchLogin() {
		// The animations are set after the switch, so they apply to the next switch, which is
		// switchFront going back.
		loginSwitcher.showNext();
		loginSwitcher.setInAnimation(this, RUtils.getAnimId("slide_in_left"));
		loginSwitcher.setOutAnimation(this, RUtils.getAnimId("slide_out_right"));
	}
	
	/**
	 * 登录页退出时各控件变化
	 * */
	private void switchFront() {
		//隐藏虚拟键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnGoRegister.getWindowToken(), 0);
		
		// Like switchLogin, this sets the animations that the following showNext will use.
		loginSwitcher.showPrevious();
		loginSwitcher.setInAnimation(this, RUtils.getAnimId("slide_in_right"));
		loginSwitcher.setOutAnimation(this, RUtils.getAnimId("slide_out_left"));
	}
	
	/**
	 * 本地快速登录,使用设备唯一ID
	 * */
	private void doLocalLogin() {
		// Any failure, including a missing device ID, is sent as LOCAL_LOGIN_FAIL; a success is
		// sent as SUCCESS with the local account type.
		FCThread progressThread = new FCThread() {
			@Override
			public void run() {
				try {
					
					// The device ID is fetched before the progress dialog appears, so an empty ID
					// fails without showing it.
					String deviceId = AndroidUtils.instance().fetchUdid(FCLoginActivity.this);
					if (StringUtils.isEmpty(deviceId)) {
						throw new FCException("get deviceId failed");
					}
					
					AndroidUtils.showProgress(FCLoginActivity.this, "", getResources()
							.getString(RUtils.getStringId("fc_login_loading_tip")), false, false,this);
					
					JSONObject props = FCWebApiImpl.instance().localLogin(deviceId);
					
					AndroidUtils.closeProgress(FCLoginActivity.this);
					
					// Nothing is posted once the activity is gone, which keeps mHandler from
					// touching views of a dead screen.
					if(!isDestory()) {
						JSONObject dataProps = JSONUtils.getJSONObject(props, "data");
						String userId = JSONUtils.getString(dataProps, "Uin");
						String username = JSONUtils.getString(dataProps, "username");
						// If the server sends no username, one is built from a local prefix plus
						// Uin. For example, Uin "12345" gives the prefix followed by "12345".
						if(StringUtils.isEmpty(username)) {
							//没有账号用户名就客户端生成一个
							username = getResources().getString(RUtils.getStringId("fc_local_account_prefix")) + userId;
						}
						// These keys go at the top level of the response, not under "data";
						// mHandler reads them there.
						JSONUtils.put(props, "username", username);
						JSONUtils.put(props, "password", "");
						JSONUtils.put(props, "accountType", FCCommonData.ACCOUNT_TYPE_LOCAL);
						// Set before the message is posted so onActivityResult knows to retry with
						// a local login.
						mCurrLoginWay = LOGIN_WAY_LOCAL_LOGIN;
			
		                Message msg = new Message();
		                msg.what = SUCCESS;
		                msg.obj = props;
		                mHandler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					AndroidUtils.closeProgress(FCLoginActivity.this);
					if(!isDestory()) {
						Message msg = new Message();
						msg.what = LOCAL_LOGIN_FAIL;
						msg.obj = e;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		progressThread.start();
	}
	
	/**
	 * 帐号密码自动登录
	 * */
	private void doAutoLogin() {
		// Logs in with the current cached account, choosing the API call by mCurrAccountType.
		FCThread progressThread = new FCThread() {
			@Override
			public void run() {
				try {
					AndroidUtils.showProgress(FCLoginActivity.this, "", getResources()
							.getString(RUtils.getStringId("fc_login_loading_tip")), false, false, this);
					JSONObject props = null;
					if(mCurrAccountType == FCCommonData.ACCOUNT_TYPE_GALTALIX) {
						props = FCWebApiImpl.instance().login(mCurrUsername, mCurrPassword);
					} else if(mCurrAccountType == FCCommonData.ACCOUNT_TYPE_LOCAL) {
						String deviceId = AndroidUtils.instance().fetchUdid(FCLoginActivity.this);
						if (StringUtils.isEmpty(deviceId)) {
							throw new FCException("get deviceId failed");
						}
						props = FCWebApiImpl.instance().localLogin(deviceId);
					} else {
						// An account type that is neither Galtalix nor local posts no message at
						// all.
						return;
					}
					AndroidUtils.closeProgress(FCLoginActivity.this);
					
					if(!isDestory()) {
						// The cached credentials are passed through unchanged, so mHandler stores
						// the same account string again and moves it to the front.
						JSONUtils.put(props, "username", mCurrUsername);
						JSONUtils.put(props, "password", mCurrPassword);
						JSONUtils.put(props, "accountType", mCurrAccountType);
						mCurrLoginWay = LOGIN_WAY_AUTO_LOGIN;
			
						// 发送异步消息
		                Message msg = new Message();
		                msg.what = SUCCESS;
		                msg.obj = props;
		                mHandler.sendMessage(msg);
		                
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					AndroidUtils.closeProgress(FCLoginActivity.this);
					if(!isDestory()) {
						Message msg = new Message();
						msg.what = AUTO_LOGIN_FAIL;
						msg.obj = e;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		progressThread.start();
	}
	
	/**
	 * 帐号密码登录/注册
	 * */
	private void doLogin() {
		
		// Both fields are trimmed before they are checked and sent.
		final String username = etUsername.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		
		if (StringUtils.isEmpty(username)) {
			AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_login_username_empty")), Toast.LENGTH_LONG);
			etUsername.requestFocus();
			return;
		} else if (StringUtils.isEmpty(password)) {
			AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_login_password_empty")), Toast.LENGTH_LONG);
			etPassword.requestFocus();
			return;
		} 
		// The checks run in a fixed order: empty username, empty password, username format,
		// password format, then the repeat password in register mode. The first failure shows a
		// toast, focuses its field and stops.
		boolean checkAccountName = AccountChecker.checkUsername(username);
		if(!checkAccountName){
			AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_login_username_invalid")), Toast.LENGTH_LONG);
			etUsername.requestFocus();
			return;
		}
		boolean checkAccountPassword = AccountChecker.checkPassword(password);
		if(!checkAccountPassword){
			AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_login_password_invalid")), Toast.LENGTH_LONG);
			etPassword.requestFocus();
			return;
		}
		
		// 检验确认密码
		if (pageState == PAGE_STATE_REGISTER) {
			String repass = etRepass.getText().toString().trim();
			
			if (StringUtils.isEmpty(repass)) {
				AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_reg_repass_empty")), Toast.LENGTH_LONG);
				etRepass.requestFocus();
				return;
			}
			if(!password.equals(repass)) {
				AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_reg_repass_invalid")), Toast.LENGTH_LONG);
				etRepass.requestFocus();
				return;
			}
		}
		
		// The thread reads pageState when it runs, not when doLogin is called, so the page state
		// must not change while a request is pending.
		FCThread progressThread = new FCThread() {
			@Override
			public void run() {
				try {
					AndroidUtils.showProgress(FCLoginActivity.this, "", getResources()
							.getString(RUtils.getStringId("fc_login_loading_tip")), false, false, this);
					JSONObject props = null;
					if(pageState == PAGE_STATE_LOGIN) {
						props = FCWebApiImpl.instance().login(username, password);
					} else if(pageState == PAGE_STATE_REGISTER) {
						// The password is sent a second time as the confirmation, since equality
						// has already been checked above.
						props = FCWebApiImpl.instance().register(username, password, password);
					} else {
						return;
					}
					
					AndroidUtils.closeProgress(FCLoginActivity.this);
					
					if(!isDestory()) {
						JSONUtils.put(props, "username", username);
						JSONUtils.put(props, "password", password);
						JSONUtils.put(props, "accountType", FCCommonData.ACCOUNT_TYPE_GALTALIX);
						mCurrLoginWay = LOGIN_WAY_LOGIN;
			
						Message msg = new Message();
		                msg.what = SUCCESS;
		                msg.obj = props;
		                mHandler.sendMessage(msg);
					}
				} catch (FCException e) {
					// Only FCException is caught here, which is why REGISTER_FAIL can cast its
					// exception to FCException.
					e.printStackTrace();
					
					AndroidUtils.closeProgress(FCLoginActivity.this);
					if(!isDestory()) {
						Message msg = new Message();
						// The failure code follows pageState, so a failed registration shows the
						// server's error text and fires the register error event.
						msg.what = (pageState == PAGE_STATE_LOGIN ? LOGIN_FAIL : REGISTER_FAIL);
						msg.obj = e;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		progressThread.start();
	}
	
	//在UI线程中执行
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity, on the thread that builds it, so handleMessage
		// runs where the views can be updated.
		@Override
        public void handleMessage(Message msg) {
			try{
				// Closes the progress dialog again on the main thread, covering any path that left
				// it open.
				AndroidUtils.closeProgress(FCLoginActivity.this);
				switch (msg.what) {
				case SUCCESS://登录/注册成功
					JSONObject props = (JSONObject) msg.obj;
					JSONObject dataProps = JSONUtils.getJSONObject(props, "data");
					
					final String userId = JSONUtils.getString(dataProps, "Uin");
					final String sessionId = JSONUtils.getString(dataProps, "SessionId");
					// Uin, SessionId and needactive are read from "data"; the fields this activity
					// added are read from the top level of the response.
					int needActive = JSONUtils.getInt(dataProps, "needactive");
					
					String username = JSONUtils.getString(props, "username");
					String password = JSONUtils.getString(props, "password");
					String registmsg = JSONUtils.getString(props, "registmsg");
					int accountType = JSONUtils.getInt(props, "accountType");
					
					// Registration success is reported when the server sends a registmsg or when
					// the form was in register mode.
					if(!StringUtils.isEmpty(registmsg) || pageState == PAGE_STATE_REGISTER) FCRegisterEvent.onRegisterSuccess(username);
					
					FCUserSession.instance().setUserId(userId);
					FCUserSession.instance().setSessionId(sessionId);
					FCUserSession.instance().setUsername(username);
					FCUserSession.instance().setAccountType(accountType);
					// Saves the account string in the "username,password,type" format that
					// initData and resetAccountChooserView split.
					FCUserSession.instance().addOrFrontAccountInfo(username + "," + password + "," + accountType);
					
					// When activation is needed, the account is stashed and the screen stays open
					// so onActivityResult can retry. Otherwise the screen closes and the login
					// event fires.
					if (needActive == 1) {//需要激活
						mCurrUsername = username;
						mCurrPassword = password;
						mCurrAccountType = accountType;
						if(tvCurrAccount != null) tvCurrAccount.setText(mCurrUsername);
						
						Intent intent = new Intent(FCLoginActivity.this, FCActivationActivity.class);
						startActivityForResult(intent, ACTIVATION_CODE_REQUEST);
					}else{
						finish();
						FCLoginEvent.onLoginSuccess(userId, sessionId, username);
					}
					
					break;
				case LOGIN_FAIL:
					// The shared filter gets the first chance at the exception. The generic toast
					// is shown only when the filter returns false.
					Exception except = (Exception) msg.obj;
					if(!AndroidUtils.instance().commonExceptionFilter(FCLoginActivity.this, except)){
						AndroidUtils.showToast(FCLoginActivity.this, getString(RUtils.getStringId("fc_error_login_failed")), Toast.LENGTH_LONG);
					}
					break;
				// A failed auto-login for a local account shows a toast. A Galtalix account
				// instead opens the login form with the username filled in and the password
				// focused.
				case AUTO_LOGIN_FAIL:
					Exception except2 = (Exception) msg.obj;
					if(!AndroidUtils.instance().commonExceptionFilter(FCLoginActivity.this,except2)){
						if(mCurrAccountType == FCCommonData.ACCOUNT_TYPE_LOCAL) {
							AndroidUtils.showToast(FCLoginActivity.this, except2 instanceof FCException ? ((FCException)except2).getName() : getString(RUtils.getStringId("fc_error_login_failed")), Toast.LENGTH_LONG);
						} else if(mCurrAccountType == FCCommonData.ACCOUNT_TYPE_GALTALIX) {
							//失败的话跳到登录页面
				    		goLogin();
				    		// Filled after goLogin so the user only needs to enter the password
				    		// again.
				    		etUsername.setText(mCurrUsername);
				    		etPassword.requestFocus();
							AndroidUtils.showToast(FCLoginActivity.this, except2 instanceof FCException ? ((FCException)except2).getName() : getString(RUtils.getStringId("fc_error_login_failed")), Toast.LENGTH_LONG);
						}
					}
					break;
				case LOCAL_LOGIN_FAIL:
					Exception except3 = (Exception) msg.obj;
					if(!AndroidUtils.instance().commonExceptionFilter(FCLoginActivity.this,except3)){
						AndroidUtils.showToast(FCLoginActivity.this, except3 instanceof FCException ? ((FCException)except3).getName() : getString(RUtils.getStringId("fc_error_login_failed")), Toast.LENGTH_LONG);
					}
					break;
				case REGISTER_FAIL:
					Exception except4 = (Exception) msg.obj;
					if(!AndroidUtils.instance().commonExceptionFilter(FCLoginActivity.this,except4)){
						// Shows the server's error name and passes the message to the register
						// error event.
						AndroidUtils.showToast(FCLoginActivity.this, ((FCException)except4).getName(), Toast.LENGTH_LONG);
						FCRegisterEvent.onRegisterError(except4.getMessage());
					}
					break;
				}
				super.handleMessage(msg);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
