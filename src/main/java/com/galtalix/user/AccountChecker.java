/*
 * Static format checks for account fields. Both return false for null instead of throwing, and
 * matches requires the whole string to fit, so "ab" fails and "abc_12" passes the username check.
 */
package com.galtalix.user;

/**
 * 账号密码格式校验
 */
public class AccountChecker {

	/** 用户名：6-20位字母、数字或下划线 */
	public static boolean checkUsername(String username) {
		return username != null && username.matches("\\w{6,20}");
	}

	/** 密码：6-20位可见ASCII字符，不含空格和逗号（逗号用于本地保存账号） */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[\\x21-\\x7e&&[^,]]{6,20}");
	}
}
