/*
 * Keeps purchase orders that still need server-side recharge in a shared in-memory list, saves
 * them as a JSON array in a file under the app's data directory, and retries them in the
 * background. instance(Activity) must be called first, because it creates the file and loads the
 * list that the other methods use. requestOrder asks the web API for an order number behind a
 * progress dialog and reports through a callback. rechargeOrder builds an order record, appends
 * and saves it, then starts the retry loop, which reports each result through NotifyEvent and
 * drops orders that succeed or fail too often.
 */
package com.galtalix.platform.core.pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.galtalix.platform.core.ErrorCode;
import com.galtalix.platform.core.event.NotifyEvent;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.AndroidUtils;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.FCThread;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;
import com.galtalix.platform.core.web.ServiceException;
import com.galtalix.platform.core.web.WebApiImpl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayManager {
	
	public static final String TAG = "PayManager";
	
	private static final String MISSING_ORDER_FILE = "orders";
	
	private static final String KEY_RESEND_COUNT = "resendCount";
	
	/**
	 * Static and shared by every caller; it stays null until instance(Activity) runs, and
	 * persistOrder writes nothing while it is null.
	 */
	private static File orderFile;
	
	private static CopyOnWriteArrayList<JSONObject> orders;
	
	/**
	 * Lets only one retry loop run at a time. It is set inside the synchronized
	 * rechargeMissingOrders and cleared by the worker thread in its finally block.
	 */
	private static volatile boolean isRecharging = false;
	
	private static PayManager instance = new PayManager();
	
	private String gameCurrencyName;
	
	/**
	 * Implemented by the caller of requestOrder; both methods are called from inside the worker's
	 * run method, after the progress dialog is closed.
	 */
	public static interface RequestOrderCallback {
		void onSuccess(String orderTime, String orderNO, String ext, int notifyType);
		void onError(String errDesc);
	}
	
	/**
	 * Initialises the file and the list only on the first call; later calls return the same
	 * instance without rereading the file.
	 */
	public static PayManager instance(Activity activity) {
		if(orderFile == null) {
			ApplicationInfo appinfo = AndroidUtils.instance().getApplicationInfo(activity);
			orderFile = new File(appinfo.dataDir + File.separator + MISSING_ORDER_FILE);
			if(!orderFile.exists()) {
				try {
					orderFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(orders == null) {
			try {
				// The list is created before the file is read, so a failed read or bad JSON leaves
				// an empty but usable list.
				orders = new CopyOnWriteArrayList<JSONObject>();
				String jsonOrders = FileUtils.readFileToString(orderFile);
				if(!StringUtils.isEmpty(jsonOrders)) {
					JSONArray jarray = JSONUtils.buildArray(jsonOrders);
					for(int i=0; i<jarray.length(); i++) {
						orders.add(jarray.getJSONObject(i));
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * The progress dialog is shown before the worker starts, and each outcome closes it before the
	 * callback runs. A failure while starting is reported through onError with a prefixed message.
	 */
	public void requestOrder(final Activity activity, final PayInfo payInfo, final int channelID, final String ext, final RequestOrderCallback callback) {
		try {
			final FCThread fcThread = new FCThread() {
				
				String message = "";
				@Override
				public void run() {
					try {
						JSONObject obj = WebApiImpl.instance().requestOrder(payInfo,channelID,ext);
						message = JSONUtils.getString(obj, "message");
						String orderNO = JSONUtils.getString(obj, "orderNO");
						String orderExt = JSONUtils.getString(obj, "ext");
						int notifyType = JSONUtils.getInt(obj, "notifyType");
						AndroidUtils.instance().closeProgress(activity);
						callback.onSuccess(JSONUtils.getString(obj, "orderTime"), orderNO, orderExt, notifyType);
					} catch(Throwable e) {
						e.printStackTrace();
						AndroidUtils.instance().showToast(activity, e.getMessage(), Toast.LENGTH_SHORT);
						AndroidUtils.instance().closeProgress(activity);
						callback.onError(e.getMessage());
					}
				}
			};
			AndroidUtils.instance().showProgress(activity, "", "", false, false,fcThread);
			fcThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError("request order with exception :" + e.getMessage());
		}
	}
	
	/**
	 * Runs up to five passes over the list, sleeping 20 seconds between passes but not after the
	 * last, so a loop lasts about 80 seconds plus request time. A pass over an empty list only
	 * waits.
	 */
	public synchronized void rechargeMissingOrders() {
		if(isRecharging) {
			return;
		}
		isRecharging = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					for(int i=0; i<5; i++) {
						// The size is read again on each pass, so orders added by rechargeOrder
						// while the loop runs are picked up on the next pass.
						if(orders.size() == 0) {
							if(i < 4) {
								Thread.sleep(20000);
							}
							continue;
						}
						for(int j=0; j<orders.size(); j++) {
							JSONObject order = orders.get(j);
							try {
								JSONObject ret = WebApiImpl.instance().rechargeForOrder(order);
								String message = JSONUtils.getString(ret, "message");
								JSONObject json = new JSONObject();
								JSONUtils.put(json, "orderNO", JSONUtils.getString(order, "gameOrderNO"));
								JSONUtils.put(json, "errDesc", message);
								NotifyEvent.onNotify(ErrorCode.FC_PAY_VERIFY_RESULT, json.toString());
								orders.remove(j);
								// Removing at j shifts the following orders down, so stepping j
								// back keeps the next order from being skipped.
								j--;
								persistOrder();
							} catch(Exception e) {
								if(e instanceof ServiceException) {
									ServiceException es = (ServiceException)e;
									String message = es.getName();
									JSONObject json = new JSONObject();
									JSONUtils.put(json, "orderNO", JSONUtils.getString(order, "gameOrderNO"));
									JSONUtils.put(json, "errDesc", message);
									NotifyEvent.onNotify(ErrorCode.FC_PAY_VERIFY_RESULT, json.toString());
								}
								// rechargeOrder stores resendCount as the string "0". For example,
								// an order whose stored count is 19 is on its twentieth failure
								// and is removed.
								int resendCount = Integer.parseInt(JSONUtils.getString(order,KEY_RESEND_COUNT));
								if(resendCount == 19) {
									orders.remove(j);
									j--;
									persistOrder();
								} else {
									resendCount++;
									// The raised count is kept in memory only; it reaches the file
									// when a later persistOrder call writes the whole list.
									order.put(KEY_RESEND_COUNT, String.valueOf(resendCount));
									orders.set(j, order);
								}
								
							}
						}
						if(i < 4) {
							Thread.sleep(20000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					isRecharging = false;
				}
			}
		}).start();
		
	}
	
	/**
	 * Numeric values are stored as strings, and sandbox as "1" or "0". If a retry loop is already
	 * running, rechargeMissingOrders returns at once, and the running loop takes the new order on
	 * its next pass.
	 */
	public void rechargeOrder(final PayInfo payInfo,final int channelID,final String ext) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject orderInfo = new JSONObject();
				try {
					orderInfo.put("sdkUserId", UserSession.instance().getSdkUserId());
					orderInfo.put("productId", payInfo.getProductId());
					orderInfo.put("productName", payInfo.getProductName());
					orderInfo.put("productNum", "1");
					orderInfo.put("price", String.valueOf(payInfo.getPrice()));
					orderInfo.put("amount", String.valueOf(payInfo.getAmount()));
					orderInfo.put("gameOrderNO", payInfo.getGameOrderNO());
					orderInfo.put("sdkOrderNO", payInfo.getSdkOrderNO());
					orderInfo.put("orderTime", payInfo.getOrderTime());
					orderInfo.put("serverId", UserSession.instance().getRoleInfo().getServerId());
					orderInfo.put("roleId", UserSession.instance().getRoleInfo().getRoleId());
					orderInfo.put("neteaseChannel", UserSession.instance().getNetEaseChannel());
					orderInfo.put("neteaseAppChannel", UserSession.instance().getNetEaseAppChannel());
					orderInfo.put("neteasePlatform", UserSession.instance().getNetEasePlatform());
					orderInfo.put("neteaseUsername", UserSession.instance().getNetEaseUsername());
					orderInfo.put("neteaseAid", String.valueOf(UserSession.instance().getNetEaseAid()));
					orderInfo.put("channelId", String.valueOf(channelID));
					orderInfo.put("ext", ext);
					orderInfo.put(KEY_RESEND_COUNT, "0");
					orderInfo.put("appId", String.valueOf(CommonData.coreId));
					orderInfo.put("uniqueKey", CommonData.uniqueKey);
					orderInfo.put("platform", "android");
					orderInfo.put("sdkVersion", CommonData.sdkVersion);
					orderInfo.put("mode", CommonData.mode);
					orderInfo.put("model", CommonData.model);
					orderInfo.put("sandbox", UserSession.instance().isServerSandbox() ? "1" : "0");
					
					orders.add(orderInfo);
					persistOrder();
					
					rechargeMissingOrders();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Overwrites the whole file with the current list. Because this method is synchronized, writes
	 * made from different threads never interleave.
	 */
	public synchronized void persistOrder() {
		try {
			if(orderFile != null && orders != null)
				FileUtils.write(orderFile, new JSONArray(orders).toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getGameCurrencyName() {
		return gameCurrencyName;
	}

	public void setGameCurrencyName(String gameCurrencyName) {
		this.gameCurrencyName = gameCurrencyName;
	}
}
