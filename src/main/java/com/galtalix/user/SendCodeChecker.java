/*
 * Static format checks for the phone and SMS code fields. Null fails both, and matches requires
 * the whole string to fit, so "1234567" fails as a code.
 */
package com.galtalix.user;

/**
 * 手机号及验证码格式校验
 */
public class SendCodeChecker {

	/** 手机号：11位大陆手机号，1开头第二位3-9 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 验证码：4-6位数字 */
	public static boolean checkSMSCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}
}
