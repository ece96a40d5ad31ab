/*
 * Loads the asset config file once and stores the core server URL, game id, mode, device id and
 * model in static fields. WebApiImpl builds every request from url and coreId, so init has to
 * finish before any server call.
 */
package com.galtalix.platform.core.utils;

import android.app.Activity;
import android.os.Build;

import java.io.InputStream;
import java.util.Properties;

/**
 * 聚合核心的全局参数，来自assets/4iconfig.properties和设备信息
 */
public class CommonData {

	public static final String CONFIG_FILE = "4iconfig.properties";

	public static final String sdkVersion = "1.0.0";

	/** 4iconfig.properties的全部配置 */
	public static Properties configProps;

	/** 核心服务器地址（配置项core.url） */
	public static String url;

	/** 游戏在核心服务器上的ID（配置项core.id） */
	public static int coreId;

	/** 运行模式release/debug（配置项core.mode，默认release） */
	public static String mode;

	/** 设备唯一标识 */
	public static String uniqueKey;

	/** 设备型号 */
	public static String model;

	public static void init(Activity activity) throws Exception {
		Properties props = new Properties();
		try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
			props.load(in);
		}
		configProps = props;
		url = props.getProperty("core.url");
		// Throws if core.id is absent or is not an integer, so a bad config fails init instead of
		// sending a wrong id.
		coreId = Integer.parseInt(props.getProperty("core.id").trim());
		mode = props.getProperty("core.mode", "release");
		uniqueKey = AndroidUtils.instance().fetchUdid(activity);
		model = Build.MODEL;
	}
}
