/*
 * Shows a payment-channel chooser sized to 95% of the screen, fills it with the user name, product
 * name and price from the FCPayInfo passed in the intent, and starts a payment on the channel the
 * user taps. Three channels set mCurrPayChannel and call requstOrder, which asks the web API for
 * an order on a worker thread and posts the JSON or the exception to mHandler. mHandler then hands
 * the returned data to the SDK that matches mCurrPayChannel. The YEEPAY channel instead opens
 * FCYeepayActivity and reads the order id back in onActivityResult. Success, error and cancel each
 * finish the activity before notifying FCPayEvent.
 */
package com.galtalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtalix.event.FCPayEvent;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.pay.alipay.AliPay_new;
import com.galtalix.pay.wxpay.WXPay;
import com.galtalix.user.FCUserSession;
import com.galtalix.utils.AndroidUtils;
import com.galtalix.utils.FCThread;
import com.galtalix.utils.JSONUtils;
import com.galtalix.utils.NumberUtils;
import com.galtalix.utils.RUtils;
import com.galtalix.utils.StringUtils;
import com.galtalix.web.FCWebApiImpl;
import com.galtalix.widget.PayChooseAdapter;
import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;

import java.util.List;

import org.json.JSONObject;

public class FCPayActivity extends FCActivity implements OnClickListener {

	public static final String TAG = "FCPayActivity";
	
	/**
	 * Values of msg.what that requstOrder posts to mHandler.
	 */
	private static final int SUCCESS = 1;
	private static final int REQUEST_ORDER_FAILED = 2;
	/**
	 * Written by the grid click listeners and read by mHandler to choose which SDK receives the
	 * order data.
	 */
	private static final int PAY_CHANNEL_ALIPAY = 0;
	private static final int PAY_CHANNEL_YILIAN = 1;
	private static final int PAY_CHANNEL_YEEPAY = 2;
	private static final int PAY_CHANNEL_WXPAY = 3;
	
	/**
	 * Request code given to startActivityForResult and checked in onActivityResult.
	 */
	private static final int YEEPAY_RESULT = 100;
	
	/**
	 * Used both as the action in the receiver's IntentFilter and as the "Broadcast" value added to
	 * the YILIAN request JSON.
	 */
	private static final String YILIAN_BROADCAST = "com.galtalix.sdk.yilian";
	
	/**
	 * mHandler reads this when the order reply arrives, not when the request was sent.
	 */
	private int mCurrPayChannel = PAY_CHANNEL_ALIPAY;
	/**
	 * Replaced in onCreate by the intent's "payInfo" extra; the order number is written into it
	 * once an order id comes back.
	 */
	private FCPayInfo payInfo = new FCPayInfo();
	
	/**
	 * Created lazily by openYilianPay and null until then; onDestroy unregisters it only when it
	 * was set.
	 */
	private BroadcastReceiver brinetecPayBroadcastReceiver;
	
	private TextView tvProductInfo;
	private TextView tvAmount;
	private TextView tvUserInfo;
	private GridView gridViewChooseChannel;
	/**
	 * Price in yuan from initData, e.g. a fen price of 1250 gives 12.5.
	 */
	private double amount;
	private Button btnClose;
	
	/**
	 * Created with the activity on the main thread, so worker results from requstOrder reach the
	 * views and SDKs here; each message first closes the progress dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				AndroidUtils.closeProgress(FCPayActivity.this);
				switch (msg.what) {
				case SUCCESS:
					JSONObject props = (JSONObject)msg.obj;
					String data = JSONUtils.getString(props, "data");
					String orderId = JSONUtils.getString(props, "orderid");
					// Both "data" and "orderid" must be non-empty, otherwise only the order-failed
					// toast is shown.
					if (!StringUtils.isEmpty(data) && !StringUtils.isEmpty(orderId)) {
						// Stored before any SDK starts so that later success reports, such as the
						// YILIAN receiver's onPaySuccess(payInfo.getOrderNO()), carry this order.
						payInfo.setOrderNO(orderId);
						if (mCurrPayChannel == PAY_CHANNEL_ALIPAY) {
				        	Log.d(TAG, data);
				            AliPay_new aliPay = new AliPay_new(FCPayActivity.this,payInfo);
							aliPay.pay(data, FCPayActivity.this);
				        } else if (mCurrPayChannel == PAY_CHANNEL_YILIAN) {
				        	openYilianPay(data);
				        } else if (mCurrPayChannel == PAY_CHANNEL_WXPAY) {
				        	// Returning here skips super.handleMessage as well as the payment.
				        	if (!isWeixinAvilible(FCPayActivity.this)) {
				        		AndroidUtils.showToast(FCPayActivity.this, "尚未安装微信，请安装完成后重试！", Toast.LENGTH_LONG);
				        		return ;
				        	}
				        	Log.e(TAG, data);
							WXPay wxPay = new WXPay(FCPayActivity.this,payInfo);
							wxPay.pay(data,FCPayActivity.this);
				        }
					} else {
						AndroidUtils.showToast(FCPayActivity.this, FCPayActivity.this.getString(RUtils.getStringId("fc_error_pay_request_order_failed")), Toast.LENGTH_LONG);
					}
					break;
				case REQUEST_ORDER_FAILED:
					Exception e = (Exception)msg.obj;
					// The generic failure toast appears only when commonExceptionFilter returns
					// false.
					if (!AndroidUtils.instance().commonExceptionFilter(FCPayActivity.this, e)) {
						AndroidUtils.showToast(FCPayActivity.this, FCPayActivity.this.getString(RUtils.getStringId("fc_error_pay_request_order_failed")), Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent's FCPayInfo replaces the default instance created with the field.
		payInfo = (FCPayInfo) getIntent().getSerializableExtra("payInfo");
		setContentView(RUtils.getLayoutId("fc_pay_choose"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;  
		LinearLayout mainLayout = (LinearLayout) findViewById(RUtils.getViewId("fc_pay_choose_layout"));
		ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
		// intValue truncates the scaled size, e.g. a width of 1080 gives 1026.
		layoutParams.width = Float.valueOf(screenWidth*0.95f).intValue();
		layoutParams.height = Float.valueOf(screenHeight*0.95f).intValue();
		mainLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void initView() {
		gridViewChooseChannel = (GridView)findViewById(RUtils.getViewId("fc_pay_choose_grideview"));
		btnClose = (Button)findViewById(RUtils.getViewId("fc_pay_close_btn"));
		tvUserInfo = (TextView)findViewById(RUtils.getViewId("fc_pay_userinfo_content_tv"));
		tvProductInfo = (TextView)findViewById(RUtils.getViewId("fc_pay_product_content_tv"));
		tvAmount = (TextView)findViewById(RUtils.getViewId("fc_pay_amount_content_tv"));
	}

	@Override
	public void initEvent() {
		btnClose.setOnClickListener(this);
		//请求支付通道
		OnClickListener[] listeners = {
				new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//选择支付宝
				mCurrPayChannel = PAY_CHANNEL_ALIPAY;
				// The string is the channel name sent with requestPayOrder.
				requstOrder("newalipay");
			}
			},
				new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//选择易联支付
				mCurrPayChannel = PAY_CHANNEL_YILIAN;
				requstOrder("yilian");
			}
			},
				new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//选择易宝充值卡，卡号卡密在充值卡页面填写
				mCurrPayChannel = PAY_CHANNEL_YEEPAY;
				// YEEPAY skips requstOrder; card details are entered in FCYeepayActivity, which
				// gets the same payInfo.
				Intent intent = new Intent(FCPayActivity.this, FCYeepayActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, YEEPAY_RESULT);
			}
			},
				new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//选择微信支付
				mCurrPayChannel = PAY_CHANNEL_WXPAY;
				requstOrder("wxpay");
			}
			},
			};
		// Passed to PayChooseAdapter side by side with listeners, in the same order: alipay,
		// yilian, yeepay, wxpay.
		String[] backgroundImageId = {
				"fc_btn_pay_channel_alipay_selector",
				"fc_pay_yilian_bg",
				"fc_pay_yeepay_bg",
				"fc_pay_wxpay_bg",
				};
		gridViewChooseChannel.setAdapter(new PayChooseAdapter(this, listeners,backgroundImageId));
	}

	@Override
	public void initData() {
		// Price is in fen; a zero or negative price finishes the activity.
		int price = payInfo.getFenPrice();
		if(price<=0){
			finish();
		}
		// e.g. 1999 fen gives 1999/100f = 19.99 before toLegalDouble.
		amount = NumberUtils.toLegalDouble(price/100f);
		
		tvUserInfo.setText(FCUserSession.instance().getUsername());
		tvProductInfo.setText(payInfo.getProductName());
		tvAmount.setText(NumberUtils.toDoubleView(amount) + this.getResources().getString(RUtils.getStringId("fc_pay_currency_unit")));
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btnClose)) {
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The close button routes here too, so both paths finish and report a cancel.
		this.finish();
		FCPayEvent.onPayCancle();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The order id is stored only when both the request code and the result match; every
		// result still goes to super.
		if (requestCode == YEEPAY_RESULT && resultCode == FCYeepayActivity.RESULT_CODE_OK) {
			String orderId = data.getStringExtra("orderId");
			payInfo.setOrderNO(orderId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on an FCThread; the progress dialog is closed on both outcomes here and again in
	 * mHandler.
	 */
	private void requstOrder(final String payChannel) {
		FCThread progressThread = new FCThread() {
			@Override
			public void run() {
				try {
					AndroidUtils.showProgress(FCPayActivity.this, "", getResources().getString(RUtils.getStringId("fc_pay_request_order")), false, false, this);
					JSONObject props = FCWebApiImpl.instance().requestPayOrder(payInfo,payChannel);
					AndroidUtils.closeProgress(FCPayActivity.this);
					// Nothing is posted once isDestory reports true.
					if(!isDestory()) {
						Message msg = new Message();
						msg.what = SUCCESS;
						msg.obj = props;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AndroidUtils.closeProgress(FCPayActivity.this);
					 if(!isDestory()) {
					Message msg = new Message();
					msg.what = REQUEST_ORDER_FAILED;
					msg.obj = e;
					mHandler.sendMessage(msg);
					 }
				}
			}
		};
		progressThread.start();
	}
	
	/**
	 * 打开易联支付
	 * @param data	支付信息
	 */
	private void openYilianPay(String data) {
        // Registered once per activity instance and reused by later YILIAN payments.
        if (brinetecPayBroadcastReceiver == null) {
        	brinetecPayBroadcastReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
		            if (YILIAN_BROADCAST.equals(action)) {
		            	// The result JSON arrives as the "upPay.Rsp" extra.
		            	String result = intent.getExtras().getString("upPay.Rsp");
		            	Log.i(TAG, "Yilian Pay Result ：" + result);
		            	JSONObject js = JSONUtils.build(result);
		            	// Only a Status of "02" leads to onPaySuccess; other statuses are just
		            	// logged.
		            	if ("02".equalsIgnoreCase(JSONUtils.getString(js, "Status"))) {
		            		/*
		            		 * 根据返回的结果判断支付成功
		            		 */
		            		onPaySuccess(payInfo.getOrderNO());
		            	}
		            }
				}
			};
			
        	IntentFilter brinetec_Broadcast_filter = new IntentFilter();
            brinetec_Broadcast_filter.addAction(YILIAN_BROADCAST);
            brinetec_Broadcast_filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(brinetecPayBroadcastReceiver, brinetec_Broadcast_filter);
        }
		
		// Adds the "Broadcast" key holding the same action the receiver filters on, then sends the
		// JSON as the "upPay.Req" extra.
		JSONObject dataObj = JSONUtils.build(data);
		JSONUtils.put(dataObj, "Broadcast", YILIAN_BROADCAST);
        Intent intent = new Intent(FCPayActivity.this, BrinetecPluginLoadingActivity.class);
        intent.putExtra("upPay.Req", dataObj.toString());
        startActivity(intent);
	}
	
	/**
	 * 判断是否安装微信
	 * @param context
	 * @return true 已安装
	 */
	public static boolean isWeixinAvilible(Context context) {
    	// 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Scans every installed package for an exact match of the hard-coded name; a null list
        // gives false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * 支付成功调用，关闭当前页面
	 */
	public void onPaySuccess(final String fcOrderNO) {
		// The activity finishes before the success event fires; onPayError and onPayCancle keep
		// the same order.
		finish();
		FCPayEvent.onPaySuccess(fcOrderNO);
	}
	
	/**
	 * 支付失败调用，关闭当前页面
	 */
	public void onPayError(final String errorMsg) {
		finish();
		FCPayEvent.onPayError(errorMsg);
	}
	
	/**
	 * 支付取消调用
	 */
	public void onPayCancle() {
		finish();
		FCPayEvent.onPayCancle();
	}
	
	@Override
	protected void onDestroy() {
		if (brinetecPayBroadcastReceiver != null) {
			// Cleared after unregistering so the receiver is never unregistered twice.
			unregisterReceiver(brinetecPayBroadcastReceiver);
			brinetecPayBroadcastReceiver = null;
		}
		super.onDestroy();
	}
}
