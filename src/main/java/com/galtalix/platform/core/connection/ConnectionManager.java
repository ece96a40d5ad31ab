/*
 * Fans the host activity's lifecycle callbacks and game tracking events out to three static
 * registries of SDK connections (account, pay and statistics), and fills those registries at
 * startup from manifest meta-data and the loaded config properties. Building is a chain driven by
 * callbacks: account codes are instantiated by reflection and initialized one at a time, then pay
 * codes not already covered by an account connection, then the pay list is sorted by weight, then
 * statistics codes, and finally InitEvent.onInitSuccess fires. A failed or unknown connection
 * reports InitEvent.onInitError and the chain does not go on. Each dispatch wraps every call in
 * its own try/catch, so one connection throwing does not stop the rest.
 */
package com.galtalix.platform.core.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galtalix.platform.core.event.InitEvent;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.AndroidUtils;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * All state is static, one registry per process; the dispatch loops iterate the LinkedLists
 * directly, so the lists should not be added to while a dispatch loop is running over the same
 * list.
 */
@SuppressLint("NewApi")
public class ConnectionManager {
	public static final String TAG = "ConnectionManager";
	/**
	 * Account connections, in the order their init reported success; dispatch methods also consult
	 * it to skip pay entries that are the same object.
	 */
	public static LinkedList<PlatformConnection> mAccountConnectionList = new LinkedList<PlatformConnection>();
	/**
	 * Holds account connections reused by preDealPayConnections plus newly built pay connections,
	 * and is sorted by descending weight once the pay stage ends.
	 */
	public static LinkedList<PlatformConnection> mPayConnectionList = new LinkedList<PlatformConnection>();
	/**
	 * Statistics connections in the order their init succeeded; they receive no weight or id.
	 */
	public static LinkedList<StatisticsConnection> mStatisticsConnectionList = new LinkedList<StatisticsConnection>();
	/**
	 * Overwritten on each successful account init, so it ends as the most recent account
	 * connection that succeeded.
	 */
	public static PlatformConnection mAccountConnection;

	/**
	 * Calls account connections first, then pay connections, then statistics connections; every
	 * other dispatch method keeps this order.
	 */
	public static void onStart(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				// A connection whose code is in both ACCOUNT_CONNECTION and PAY_CONNECTION is the
				// same object in both lists, so this check lets it receive the callback once.
				// LinkedList.contains compares with equals.
				if (!mAccountConnectionList.contains(conn)) {
					conn.onStart(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onPause(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same three-list fan-out as onStart, with the shared connections skipped in the pay loop.
	 */
	public static void onResume(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onResume(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onStop(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onStop(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onStop(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onStop(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onRestart(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onRestart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onRestart(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onRestart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onDestroy(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onDestroy(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onDestroy(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onDestroy(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the other lifecycle calls this takes no Activity, and the Intent is passed unchanged
	 * to every connection.
	 */
	public static void onNewIntent(Intent intent) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onNewIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onNewIntent(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onNewIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each connection sees every request code; none of them consumes the result, so all registered
	 * connections are called regardless of who started the activity.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onActivityResult(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onActivityResult(activity, requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onActivityResult(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Statistics connections are not called here, only account and pay connections.
	 */
	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onSaveInstanceState(activity, outState);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onSaveInstanceState(activity, outState);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As with onSaveInstanceState, statistics connections are not notified of configuration
	 * changes.
	 */
	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onConfigurationChanged(activity, newConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onConfigurationChanged(activity, newConfig);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Role data goes to all three lists, with pay entries shared with the account list skipped.
	 */
	public static void onRoleInfoLoaded(RoleInfo roleInfo) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.onRoleInfoLoaded(roleInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.onRoleInfoLoaded(roleInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onRoleInfoLoaded(roleInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Charge events go only to statistics connections; account and pay connections are not told.
	 */
	public static void onChargeRequest(String gameOrderNO, String productId, double currencyAmount, String currencyType, double virtualCurrencyAmount) {
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onChargeRequest(gameOrderNO, productId, currencyAmount, currencyType, virtualCurrencyAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onChargeSuccess(String gameOrderNO, String productId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount) {
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.onChargeSuccess(gameOrderNO, productId, currencyAmount, currencyType, virtualCurrencyAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only statistics connections receive the user id.
	 */
	public static void setUserId(String userId) {
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.setUserId(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 日志统计
	 * 
	 * @param activity
	 * @param eventId
	 * @param eventDesc
	 */
	public static void logEvent(Activity activity, String eventId, String eventDesc) {
		// Platform connections receive this through trackEvent, while statistics connections get
		// it through their own logEvent method below.
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackEvent(activity, eventId, eventDesc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackEvent(activity, eventId, eventDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.logEvent(activity, eventId, eventDesc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 角色登陆
	 * 
	 * @param activity
	 * @param isCreate
	 */
	public static void trackEnterZone(Activity activity, String roleId, int serverArea, boolean isCreate) {
		// roleId, serverArea and isCreate are forwarded unchanged to every connection in all three
		// lists.
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackEnterZone(activity, roleId, serverArea, isCreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackEnterZone(activity, roleId, serverArea, isCreate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackEnterZone(activity, roleId, serverArea, isCreate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始教程
	 * 
	 * @param activity
	 */
	public static void trackTutorialStart(Activity activity) {
		// Tutorial, character and download tracking all use the same three-list fan-out with the
		// shared-connection skip.
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackTutorialStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackTutorialStart(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackTutorialStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结束教程
	 * 
	 * @param activity
	 */
	public static void trackTutorialComplete(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackTutorialComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackTutorialComplete(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackTutorialComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建角色
	 * 
	 * @param activity
	 */
	public static void trackCreateCharacter(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackCreateCharacter(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackCreateCharacter(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackCreateCharacter(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param activity
	 */
	public static void trackDownloadStart(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackDownloadStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackDownloadStart(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackDownloadStart(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载完成
	 * 
	 * @param activity
	 */
	public static void trackDownloadComplete(Activity activity) {
		for (PlatformConnection conn : mAccountConnectionList) {
			try {
				conn.trackDownloadComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (PlatformConnection conn : mPayConnectionList) {
			try {
				if (!mAccountConnectionList.contains(conn)) {
					conn.trackDownloadComplete(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (StatisticsConnection conn : mStatisticsConnectionList) {
			try {
				conn.trackDownloadComplete(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据meta-data中配置的登录、支付、统计连接及4iconfig.properties初始化各SDK连接
	 * 
	 * @param activity
	 * @throws Exception
	 */
	public static void buildConnection(Activity activity) throws Exception {
		// Entry point of the startup chain; with no account codes it reports an error and neither
		// builds anything nor sets the pay channel.
		String accountConnectionCodes = AndroidUtils.instance().getMetaData(activity, "ACCOUNT_CONNECTION");
		if (StringUtils.isEmpty(accountConnectionCodes)) {
			InitEvent.onInitError("accountConnection is empty");
		} else {
			// Codes are used verbatim as property key prefixes, so "1,2" looks up "1.conn" and
			// then "2.conn"; surrounding spaces would become part of the key.
			String[] accountCodeArray = accountConnectionCodes.split(",");
			buildAccountConnections(activity, 0, accountCodeArray);
			// Runs as soon as buildAccountConnections returns. This may be before or after the
			// callback chain finishes, depending on whether each init calls back synchronously,
			// and it runs even if an account init fails.
			setPayChannel(activity);
		}
	}

	/**
	 * 设置支付渠道
	 * 
	 * @param activity
	 */
	private static void setPayChannel(Activity activity) {
		String payConnectionCodes = AndroidUtils.instance().getMetaData(activity, "PAY_CONNECTION");
		UserSession.instance().setPayChannel(payConnectionCodes);
	}

	/**
	 * Walks the code array by recursion through init callbacks: with two codes, index 0 and 1 each
	 * build a connection and index 2 passes the end, handing over to the pay stage.
	 */
	private static void buildAccountConnections(final Activity activity, final int index, final String[] accountCodeArray) {
		if (index > accountCodeArray.length - 1) {
			// 全部账号初始化完成
			preDealPayConnections(activity);
			return;
		}
		final String connCode = accountCodeArray[index];

		// The property value is the fully qualified class name of the connection to create.
		final String accountConnection = CommonData.configProps.getProperty(connCode + ".conn");
		Log.d(TAG, String.valueOf(accountConnection));
		try {
			if (!StringUtils.isEmpty(accountConnection)) {
				// Class.forName and newInstance need a public no-argument constructor; a missing
				// class, a failed constructor or a class that is not a PlatformConnection throws
				// and is reported by the catch below.
				Class<?> accountClass = Class.forName(accountConnection);
				final PlatformConnection accountConn = (PlatformConnection) accountClass.newInstance();
				String weightStr = CommonData.configProps.getProperty(connCode + ".conn.weight");
				// A missing weight defaults to 0; a non-numeric weight throws
				// NumberFormatException before init and ends the chain through the catch.
				accountConn.setWeight(StringUtils.isEmpty(weightStr) ? 0 : Integer.parseInt(weightStr));
				// The code must parse as an int. Pay matching later compares String.valueOf of
				// this id, so code "01" becomes id 1 and would not match a pay code written "01".
				accountConn.setId(Integer.parseInt(connCode));
				accountConn.init(activity, new PlatformConnection.ConnInitCallback() {
					@Override
					public void onSuccess() {
						// A connection is registered only after its init succeeds, and the next
						// code is built only from this callback, so initialization is strictly
						// sequential.
						mAccountConnectionList.add(accountConn);
						mAccountConnection = accountConn;
						buildAccountConnections(activity, index + 1, accountCodeArray);
					}

					@Override
					public void onError(String errorMsg) {
						// Reports the failure without recursing, so neither later account codes
						// nor the pay and statistics stages are built.
						InitEvent.onInitError(accountConnection + " init error. errorMsg :" + errorMsg);
					}
				});
			} else {
				// A code with no ".conn" entry also ends the chain here.
				InitEvent.onInitError(connCode + "'s connection not found, hava you decaled it in " + "4iconfig.properties");
			}
		} catch (Exception e) {
			e.printStackTrace();
			InitEvent.onInitError(accountConnection + " init error with exception : " + e.getMessage());
		}
	}

	// 统计已经被账号初始化过的支付SDK
	private static void preDealPayConnections(Activity activity) {
		// PAY_CONNECTION is read again here, now that every account connection is registered.
		String payConnectionCodes = AndroidUtils.instance().getMetaData(activity, "PAY_CONNECTION");
		if (!StringUtils.isEmpty(payConnectionCodes)) {
			String[] payConnArray = payConnectionCodes.split(",");
			ArrayList<String> codeList = new ArrayList<String>();
			for (int i = 0; i < payConnArray.length; i++) {
				String code = payConnArray[i];
				boolean found = false;
				// For ACCOUNT "3" and PAY "3,5", the account connection with id 3 is put into the
				// pay list as is and only "5" is passed on to be built.
				for (PlatformConnection accountConn : mAccountConnectionList) {
					if (code.equals(String.valueOf(accountConn.getId()))) {
						// 当前账号sdk同时也是支付sdk的情况，跳过此支付sdk初始化
						mPayConnectionList.add(accountConn);
						found = true;
					}
				}
				// found stays false only when no account connection's id string equals the code,
				// so only those codes are instantiated anew.
				if (!found) {
					codeList.add(code);
				}
			}
			buildPayConnections(activity, 0, codeList.toArray(new String[codeList.size()]));
		} else {
			Log.w(TAG, "payConnection is empty");
			// With no pay codes the build step hits its end case at once, sorting the reused
			// entries and moving to statistics.
			buildPayConnections(activity, 0, new String[0]);
		}
	}

	/**
	 * Mirrors buildAccountConnections for pay codes; an error here leaves the statistics stage
	 * unbuilt and onInitSuccess is never reported.
	 */
	private static void buildPayConnections(final Activity activity, final int index, final String[] payConnArray) {
		if (index > payConnArray.length - 1) {
			// Sorting waits until every pay connection, reused or built, is in the list, so it
			// runs once over the full set.
			sortPayConnections();
			preDealStatisticsConnections(activity);
			return;
		}
		final String payConnectionCode = payConnArray[index];
		final String payConnection = CommonData.configProps.getProperty(payConnectionCode + ".conn");
		Log.d(TAG, String.valueOf(payConnection));
		try {
			if (!StringUtils.isEmpty(payConnection)) {
				Class<?> payClass = Class.forName(payConnection);
				final PlatformConnection payConn = (PlatformConnection) payClass.newInstance();
				String weightStr = CommonData.configProps.getProperty(payConnectionCode + ".conn.weight");
				payConn.setWeight(StringUtils.isEmpty(weightStr) ? 0 : Integer.parseInt(weightStr));
				// Needs an integer code, as in the account stage; a bad code throws before init
				// and is reported by the catch.
				payConn.setId(Integer.parseInt(payConnectionCode));
				payConn.init(activity, new PlatformConnection.ConnInitCallback() {
					@Override
					public void onSuccess() {
						// Built pay connections are appended after any reused account connections,
						// so before sorting the reused ones come first.
						mPayConnectionList.add(payConn);
						buildPayConnections(activity, index + 1, payConnArray);
					}

					@Override
					public void onError(String errorMsg) {
						InitEvent.onInitError(payConnection + " init error. errorMsg :" + errorMsg);
					}
				});
			} else {
				InitEvent.onInitError("connection " + payConnectionCode + " not found, hava you decaled it in 4iconfig.properties");
			}
		} catch (Exception e) {
			e.printStackTrace();
			InitEvent.onInitError(payConnection + "init error with exception : " + e.getMessage());
		}
	}

	// 读取配置的统计SDK并依次初始化
	private static void preDealStatisticsConnections(Activity activity) {
		// Missing STATISTICS_CONNECTION is only a warning; initialization still completes with an
		// empty statistics list.
		String statisticsConnections = AndroidUtils.instance().getMetaData(activity, "STATISTICS_CONNECTION");
		if (StringUtils.isEmpty(statisticsConnections)) {
			Log.w(TAG, "statisticsConnections is empty");
			buildStatisticsConnections(activity, 0, new String[0]);
		} else {
			String[] statisticsConnArray = statisticsConnections.split(",");
			buildStatisticsConnections(activity, 0, statisticsConnArray);
		}
	}

	/**
	 * Same recursive pattern as the other stages, but it sets no weight or id and uses
	 * StatisticsConnection's own listener type.
	 */
	private static void buildStatisticsConnections(final Activity activity, final int index, final String[] statisticsConnArray) {
		if (index > statisticsConnArray.length - 1) {
			// Success is reported only after the account, pay and statistics stages have all
			// completed without error.
			InitEvent.onInitSuccess();
			return;
		}
		final String connCode = statisticsConnArray[index];
		final String statisticsConnection = CommonData.configProps.getProperty(connCode + ".conn");
		Log.d(TAG, String.valueOf(statisticsConnection));
		try {
			if (!StringUtils.isEmpty(statisticsConnection)) {
				Class<?> statisticsClass = Class.forName(statisticsConnection);
				final StatisticsConnection statisticsConn = (StatisticsConnection) statisticsClass.newInstance();
				statisticsConn.init(activity, new StatisticsConnection.ConnInitListener() {
					@Override
					public void onSuccess() {
						// Registration happens only on success, so a statistics connection that
						// fails init never receives dispatched calls.
						mStatisticsConnectionList.add(statisticsConn);
						buildStatisticsConnections(activity, index + 1, statisticsConnArray);
					}

					@Override
					public void onError(String errorMsg) {
						// Ends the chain; InitEvent.onInitSuccess is not reached.
						InitEvent.onInitError(statisticsConnection + "init error. errorMsg :" + errorMsg);
					}
				});
			} else {
				InitEvent.onInitError("connection " + connCode + " not found, hava you decaled it in 4iconfig.properties");
			}
		} catch (Exception e) {
			e.printStackTrace();
			InitEvent.onInitError(statisticsConnection + "init error with exception : " + e.getMessage());
		}
	}

	/**
	 * Orders the pay list by descending weight, so weights 0, 5 and 2 become 5, 2, 0.
	 * Collections.sort is stable, so equal weights keep insertion order, with reused account
	 * connections ahead of newly built ones.
	 */
	private static void sortPayConnections() {
		Collections.sort(mPayConnectionList, new Comparator<PlatformConnection>() {
			@Override
			public int compare(PlatformConnection lhs, PlatformConnection rhs) {
				// Compares with relational operators instead of subtracting, so extreme int
				// weights cannot overflow the result.
				return lhs.getWeight() > rhs.getWeight() ? -1 : (lhs.getWeight() < rhs.getWeight() ? 1 : 0);
			}

		});
	}

}
