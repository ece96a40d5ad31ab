/*
 * Defines the contract for a client of a web account and payment service. The constants are JSON
 * key names for request parameters and responses. The methods cover password, phone and device
 * login, registration, email and SMS codes, activation, password reset and payment orders. Each
 * method returns a JSONObject and may throw FCException.
 */
package com.galtalix.web;

import com.galtalix.pay.FCPayInfo;

import org.json.JSONObject;

public interface FCWebApi {
	/**
	 * Success code value 1, declared beside the response keys res, msg and data.
	 */
	public static final int RETURN_CODE_OK = 1;

	public static final String RETURN_CODE = "res";
	public static final String RETURN_MESSAGE = "msg";
	public static final String DATA = "data";	
	
	/**
	 * Interface fields are implicitly public, static and final, so every key here is a
	 * compile-time constant that implementers can use directly.
	 */
	public static final String USER_ID = "Uin";
	public static final String SESSION_ID = "SessionId";
	public static final String APP_ID = "AppId";
	
	public static final String NEED_ACTIVE_KEY = "needactive";
    public static final String ACTIVATION_CODE = "code";
    public static final String REGISTMSG = "registmsg";
    public static final String MODE = "mode";
    
	public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REPASSWORD = "repassword";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String SMSCODE = "smscode";
    public static final String DEVICE_ID = "mguid";
    
    public static final String ORDER_ID = "orderid";
    public static final String PRICE = "price";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String EXTDATA = "extdata"; 
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String SIGN = "sign";
    
    /**
     * These are the literal wire keys for card payments, including the plural forms cardNos,
     * cardPwds and cardAmts.
     */
    public static final String PAY_CHANNEL = "way";
    public static final String CARD_TYPE = "FrpId";
    public static final String CARD_NO = "cardNos";
    public static final String CARD_PWD = "cardPwds";    
    public static final String CARD_AMOUNT = "cardAmts";
    
    
    public static final String PLATFORM = "platform";
    public static final String SDK_VERSION = "sdkVersion";    


    
	/**
	 * Every operation reports failure through FCException rather than a null result.
	 */
	JSONObject login(String username, String password) throws FCException;
	JSONObject register(String username, String password, String email) throws FCException;
	JSONObject sendEmailCode(String email) throws FCException;
	JSONObject sendSMS(String phone, String type, int mode) throws FCException;
	JSONObject checkCode(String account, String smsCode) throws FCException;
	JSONObject phoneLogin(String phone, String smsCode) throws FCException;
	JSONObject active(String account, String activationCode) throws FCException;
	JSONObject forgotpassword(String account, String password,
			String repassword, String smsCode) throws FCException;
	JSONObject localLogin(String deviceId) throws FCException;
	JSONObject requestPayOrder(FCPayInfo info, String payChannel)throws FCException;
	/**
	 * Takes the card amount as an int apart from info, with card fields and a channel string whose
	 * parameter name matches the PAY_CHANNEL key way.
	 */
	JSONObject charge4Yeepay(FCPayInfo info, int amount, String cardNo,
			String cardPwd, String cardType, String way) throws FCException;
}
