/*
 * Integer result codes for platform operations, one block of a hundred per operation, with success
 * at the block's base value and cancel or error just above it.
 */
package com.galtalix.platform.core;

public class ErrorCode {
    public static final int FC_INIT_SUCCESS = 100;
    public static final int FC_INIT_ERROR = 101;
    public static final int FC_LOGIN_SUCCESS = 200;
    public static final int FC_LOGIN_CANCEL = 201;
    public static final int FC_LOGIN_ERROR = 202;
    public static final int FC_LOGOUT_SUCCESS = 300;
    public static final int FC_LOGOUT_ERROR = 301;
    public static final int FC_EXIT_SUCCESS = 400;
    public static final int FC_EXIT_CANCEL = 401;
    public static final int FC_EXIT_ERROR = 402;
    //支付回调
    public static final int FC_PAY_SUCCESS = 500;
    public static final int FC_PAY_CANCEL = 501;
    public static final int FC_PAY_ERROR = 502;
    /**
     * Pay codes skip 503, so code should not assume pay results run without gaps.
     */
    public static final int FC_PAY_VERIFY_RESULT = 504;
    //分享
    public static final int FC_SHARE_SUCCESS = 700;
    public static final int FC_SHARE_ERROR = 701;
    //角色账号绑定
    public static final int FC_BIND_SUCCESS = 600;
    public static final int FC_BIND_ERROR = 601;
    public static final int FC_BIND_CANCEL = 602;
    //注册账号
    public static final int FC_REGISTER_SUCCESS = 800;
    public static final int FC_REGISTER_CANCEL = 801;
    public static final int FC_REGISTER_ERROR = 802;
}
