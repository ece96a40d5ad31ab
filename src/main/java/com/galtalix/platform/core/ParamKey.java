package com.galtalix.platform.core;

/**
 * 参数传递key值
 */
public class ParamKey {

    /**
     * 错误代码key值
     */
    public static final String FC_ERROR_CODE = "errCode";

    /**
     * 错误说明key值
     */
    public static final String FC_ERR_DESC = "errDesc";

    /**
     * 横屏
     */
    public static final int FC_SCREEN_ORIENTATION_LANDSCAPE = 0;

    /**
     * 竖屏
     */
    public static final int FC_SCREEN_ORIENTATION_PORTRAIT = 1;

    /**
     * 用户名
     */
    public static final String FC_USER_NAME = "username";

    /**
     * 用户ID
     */
    public static final String FC_USER_ID = "userId";

    /**
     * token
     */
    public static final String FC_TOKEN = "token";

    /**
     * 货币种类
     */
    public static final String FC_CURRENCY = "currency";

    /**
     * 商户订单号
     */
    public static final String FC_ORDERNO = "orderNO";

    /**
     * SDK订单号
     */
    public static final String FC_SDK_ORDERNO = "sdkOrderNO";

    /**
     * 网易用户名
     */
    public static final String FC_NETEASE_USERNAME = "NetEaseUsername";
}
