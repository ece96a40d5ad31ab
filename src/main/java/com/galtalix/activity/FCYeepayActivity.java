/*
 * Collects an amount, card number, card password and card type from a form sized to 95% of the
 * screen. It sends them on a background FCThread through FCWebApiImpl.charge4Yeepay, and the
 * worker posts the result to mHandler. The card chooser is a list that switchCardChooser opens and
 * closes. Picking a row sets mCurrCardName and mCurrCardCode, and submit reads that code when the
 * worker runs. On an accepted charge the order id goes back to the caller with RESULT_CODE_OK and
 * the activity finishes; close or back returns RESULT_CODE_CANCEL. initView must run before
 * initEvent and initData, because they use the views it looks up.
 */
package com.galtalix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtalix.pay.FCPayInfo;
import com.galtalix.utils.AndroidUtils;
import com.galtalix.utils.FCThread;
import com.galtalix.utils.JSONUtils;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.web.FCWebApiImpl;

import org.json.JSONObject;

public class FCYeepayActivity extends FCActivity implements View.OnClickListener {
	/**
	 * Extra key under which the order id is put in the result Intent on success.
	 */
	static final String RESULT_ORDER_ID = "orderId";
	/**
	 * Result codes passed to setResult, so callers must compare against these constants.
	 */
	static final int RESULT_CODE_OK = 0;
	static final int RESULT_CODE_CANCEL = 1;
	/** 标记当前activity查询失败 */
	private static final int FAIL = 0;
	/**
	 * Values of Message.what that mHandler switches on: SUCCESS carries the JSON reply and FAIL
	 * carries the Exception.
	 */
	private static final int SUCCESS = 1;
	public static final String TAG = "FCPayActivity";
	/**
	 * Display names shown in the chooser list.
	 */
	public static final String[] CARDS_ARRAY = new String[] { "骏网一卡通", "盛大卡",
			"神州行", "征途卡", "Q币卡", "联通卡", "久游卡", "易宝e卡通", "网易卡", "完美卡", "搜狐卡",
			"电信卡", "纵游一卡通", "天下一卡通", "天宏一卡通" };
	/**
	 * Parallel to CARDS_ARRAY by index, so position 4 yields the name at index 4 and the code
	 * "QQCARD". A new card must be added to both arrays at the same index.
	 */
	public static final String[] CARDS_CODE_ARRAY = new String[] { "JUNNET",
			"SNDACARD", "SZX", "ZHENGTU", "QQCARD", "UNICOM", "JIUYOU",
			"YPCARD", "NETEASE", "WANMEI", "SOHU", "TELECOM", "ZONGYOU",
			"TIANXIA", "TIANHONG" };

	private EditText etAmount;
	private EditText etCardNO;
	private EditText etCardPassword;
	private Button btnSubmit;
	private TextView tvCurrCard;
	private Button btnClose;
	private ImageView imageChooseCard;
	private LinearLayout cardChooseLayout;
	private ListView cardsListView;
	/**
	 * Starts at index 0 of both arrays, so a submit without opening the chooser uses the first
	 * card.
	 */
	private String mCurrCardCode = CARDS_CODE_ARRAY[0];
	private String mCurrCardName = CARDS_ARRAY[0];
	/**
	 * Replaced in onCreate by the "payInfo" intent extra, which is null if the extra is absent.
	 */
	private FCPayInfo payInfo = new FCPayInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 获取传递过来的FCPayInfo对象 */
		payInfo = (FCPayInfo) getIntent().getSerializableExtra("payInfo");
		/** 进入编辑整串充值卡密充值界面 */
		setContentView(RUtils.getLayoutId("fc_pay_yeepay"));

		// Measures the screen so the dialog body can be sized to it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		LinearLayout bodyView = (LinearLayout) findViewById(RUtils
				.getViewId("fc_pay_yeepay_layout"));
		ViewGroup.LayoutParams params = bodyView.getLayoutParams();
		// 95% of each dimension, truncated; a height of 1920 pixels gives 1824.
		params.height = Float.valueOf(screenHeight * 0.95f).intValue();
		params.width = Float.valueOf(screenWidth * 0.95f).intValue();
		bodyView.setLayoutParams(params);

	}

	@Override
	public void initView() {
		btnClose = (Button) findViewById(RUtils.getViewId("fc_yeepay_close_btn"));
		btnSubmit = (Button) findViewById(RUtils.getViewId("fc_pay_yeepay_submit_btn"));
		tvCurrCard = (TextView) findViewById(RUtils
				.getViewId("fc_yeepay_cur_card_tv"));
		imageChooseCard = (ImageView) findViewById(RUtils
				.getViewId("fc_yeepay_card_choose_image"));
		cardChooseLayout = (LinearLayout) findViewById(RUtils
				.getViewId("fc_pay_yeepay_card_layout"));
		cardsListView = (ListView) findViewById(RUtils
				.getViewId("fc_card_type_list"));
		etAmount = (EditText) findViewById(RUtils
				.getViewId("fc_pay_yeepay_amount_et"));
		etCardNO = (EditText) findViewById(RUtils
				.getViewId("fc_pay_yeepay_cardno_et"));
		etCardPassword = (EditText) findViewById(RUtils
				.getViewId("fc_pay_yeepay_cardpassword_et"));
	}

	@Override
	public void initEvent() {
		btnClose.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		imageChooseCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCardChooser();
			}
		});
		etCardPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any editor action on the password field hides the keyboard and submits.
						// Returning false leaves the default action handling in place.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etCardPassword.getWindowToken(), 0);
						submit();
						return false;
					}
				});
	}

	@Override
	public void initData() {
		tvCurrCard.setText(mCurrCardName);
		cardsListView.setAdapter(new ArrayAdapter<String>(this, RUtils
				.getLayoutId("fc_pay_yeepay_card_chooser_item"), CARDS_ARRAY));
		cardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The clicked position indexes both parallel arrays, which keeps the name and code
				// in step.
				mCurrCardName = CARDS_ARRAY[position];
				mCurrCardCode = CARDS_CODE_ARRAY[position];
				tvCurrCard.setText(mCurrCardName);
				// Closes the list again and resets the arrow icon.
				switchCardChooser();
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so UI
	 * work here runs off the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The worker already closes the progress; closing again here covers every message
				// path.
				AndroidUtils.closeProgress(FCYeepayActivity.this);
				switch (msg.what) {
				case SUCCESS:
					JSONObject json = (JSONObject) msg.obj;
					String orderId = JSONUtils.getString(json, "orderid");
					// A reply without "orderid" counts as a failed order request, and payInfo
					// keeps its old order number.
					if (StringUtils.isEmpty(orderId)) {
						AndroidUtils.showToast(
								FCYeepayActivity.this,
								getString(RUtils
										.getStringId("fc_error_pay_request_order_failed")),
								Toast.LENGTH_LONG);
						break;
					}

					/** 将FCWebAPI返回的订单号设置到payInfo中 */
					payInfo.setOrderNO(orderId);
					// Only r1_Code "1" inside "data" is treated as accepted. Any other value, or a
					// missing one, shows the failure toast and keeps the form open, while payInfo
					// already holds the new order id.
					JSONObject data = JSONUtils.getJSONObject(json, "data");
					String r1_Code = JSONUtils.getString(data, "r1_Code");
					if ("1".equals(r1_Code)) {
						AndroidUtils.showToast(
								FCYeepayActivity.this,
								getString(RUtils
										.getStringId("fc_pay_yeepay_submit_success")),
								Toast.LENGTH_LONG);
						/** 将FCWebAPI返回的订单号一并返回给上级 */
						Intent intent = new Intent();
						intent.putExtra(RESULT_ORDER_ID, orderId);
						/** 返回结果 */
						FCYeepayActivity.this.setResult(RESULT_CODE_OK, intent);
						/** 关闭充值中心 */
						FCYeepayActivity.this.finish();
					} else {
						AndroidUtils.showToast(
								FCYeepayActivity.this,
								getString(RUtils
										.getStringId("fc_error_yeepay_pay_filed")),
								Toast.LENGTH_LONG);
					}
					break;
				case FAIL:
					// commonExceptionFilter returning false means it did not handle the exception,
					// so the generic failure toast is shown.
					Exception e = (Exception) msg.obj;
					if (!AndroidUtils.instance().commonExceptionFilter(
							FCYeepayActivity.this, e)) {
						AndroidUtils.showToast(
								FCYeepayActivity.this,
								getString(RUtils
										.getStringId("fc_error_yeepay_pay_filed")),
								Toast.LENGTH_LONG);
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				// Errors while handling a result are only printed; the activity stays open.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view.equals(btnClose)) {
			onBackPressed();
		} else if (view.equals(btnSubmit)) {
			submit();
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels without a result Intent, so the caller receives no order id.
		setResult(RESULT_CODE_CANCEL);
		finish();
	}

	private void submit() {
		try {
			// Inputs are trimmed. Checks run in the order amount, card number, password, and the
			// first empty one gets a toast and focus while nothing is sent.
			final String amount = etAmount.getText().toString().trim();
			final String cardno = etCardNO.getText().toString().trim();
			final String cardpwd = etCardPassword.getText().toString().trim();
			if (StringUtils.isEmpty(amount)) {
				AndroidUtils
						.showToast(
								this,
								getString(RUtils
										.getStringId("fc_error_yeepay_amount_empty")),
								Toast.LENGTH_LONG);
				etAmount.requestFocus();
			} else if (StringUtils.isEmpty(cardno)) {
				AndroidUtils
						.showToast(
								this,
								getString(RUtils
										.getStringId("fc_error_yeepay_cardno_empty")),
								Toast.LENGTH_LONG);
				etCardNO.requestFocus();
			} else if (StringUtils.isEmpty(cardpwd)) {
				AndroidUtils
						.showToast(
								this,
								getString(RUtils
										.getStringId("fc_error_yeepay_cardpwd_empty")),
								Toast.LENGTH_LONG);
				etCardPassword.requestFocus();
			} else {
				// The web call runs on this thread and reads mCurrCardCode when it runs, not when
				// submit is called.
				FCThread thread = new FCThread() {
					@Override
					public void run() {
						try {
							AndroidUtils
									.showProgress(
											FCYeepayActivity.this,
											"",
											getResources()
													.getString(
															RUtils.getStringId("fc_pay_yeepay_loading_tip")),
											false, false, this);
							// Integer.parseInt throws for a non-integer amount such as "10.5".
							// That exception lands in the catch below and is posted as FAIL.
							JSONObject orderJson = FCWebApiImpl
									.instance()
									.charge4Yeepay(payInfo,
											Integer.parseInt(amount), cardno,
											cardpwd, mCurrCardCode,
											"yibaopay");
							AndroidUtils.closeProgress(FCYeepayActivity.this);

							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = orderJson;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							AndroidUtils.closeProgress(FCYeepayActivity.this);
							Message msg = new Message();
							msg.what = FAIL;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
					}
				};
				thread.start();
			}
		} catch (Exception e) {
			// Errors thrown before the thread starts are reported through the same FAIL path.
			e.printStackTrace();

			Message msg = new Message();
			msg.what = FAIL;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}
	}

	private void switchCardChooser() {
		// Toggles the list's visibility, showing the "pressed" icon while the list is open and the
		// "normal" icon while it is closed.
		if (cardChooseLayout.getVisibility() == View.VISIBLE) {
			cardChooseLayout.setVisibility(View.GONE);
			imageChooseCard.setImageResource(RUtils
					.getDrawableId("fc_btn_account_choose_normal"));
		} else {
			cardChooseLayout.setVisibility(View.VISIBLE);
			imageChooseCard.setImageResource(RUtils
					.getDrawableId("fc_btn_account_choose_pressed"));
		}
	}


}
