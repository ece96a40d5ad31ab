/*
 * Tests the input rules of AccountChecker and SendCodeChecker through accepted and rejected
 * samples. It also tests the saved-account list of FCUserSession, which holds
 * "username,password,type" strings with the most recent first. Rebuilding the list from the cache
 * must give the same order, and cleanSession must leave it in place.
 */
package com.galtalix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtalix.utils.PreferenceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 登录所依赖的规则：账号密码格式、手机号验证码格式、本地保存账号的顺序 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void usernameAndPasswordFormats() {
		// Usernames are accepted at 6 and 20 characters ("abc_12", "A" plus 19 digits) and refused
		// at 5 and 21. Underscore is allowed; spaces, hyphens and non-ASCII letters are refused.
		for (String ok : new String[] { "abc_12", "A1234567890123456789" })
			assertTrue(ok, AccountChecker.checkUsername(ok));
		for (String bad : new String[] { null, "abc12", "A12345678901234567890", "abc 123", "abc-123", "用户名abcd" })
			assertFalse(bad, AccountChecker.checkUsername(bad));
		// Passwords use the same 6 to 20 length range and allow ASCII punctuation, but not spaces,
		// commas or non-ASCII text.
		for (String ok : new String[] { "abc123", "!@#$%^&*()-+=", "p2345678901234567890" })
			assertTrue(ok, AccountChecker.checkPassword(ok));
		// 逗号会拆坏本地保存的"用户名,密码,类型"
		for (String bad : new String[] { null, "12345", "p23456789012345678901", "abc 123", "abc,123", "密码abcdef" })
			assertFalse(bad, AccountChecker.checkPassword(bad));
	}

	@Test
	public void phoneAndCodeFormats() {
		// Phones must be 11 digits starting with 1 and a second digit from 3 to 9, so "128…"
		// fails, as do 10 or 12 digits and a "+86" prefix. SMS codes must be 4 to 6 digits only.
		for (String ok : new String[] { "13800138000", "19912345678" })
			assertTrue(ok, SendCodeChecker.checkPhone(ok));
		for (String bad : new String[] { null, "12800138000", "1380013800", "138001380000", "+8613800138000" })
			assertFalse(bad, SendCodeChecker.checkPhone(bad));
		for (String ok : new String[] { "1234", "123456" })
			assertTrue(ok, SendCodeChecker.checkSMSCode(ok));
		for (String bad : new String[] { null, "123", "1234567", "12a4" })
			assertFalse(bad, SendCodeChecker.checkSMSCode(bad));
	}

	@Test
	public void savedAccountsKeepLastUsedFirstAndSurviveReload() {
		PreferenceUtils.instance(RuntimeEnvironment.getApplication());
		FCUserSession s = FCUserSession.instance();
		// The list is first loaded from storage, so the adds below start from whatever is cached.
		s.buildAccountInfosFromCache();
		s.addOrFrontAccountInfo("aaa111,p1,2");
		s.addOrFrontAccountInfo("fc1001,,1");
		s.addOrFrontAccountInfo("bbb222,p2,2");
		s.addOrFrontAccountInfo("aaa111,new1,2"); // 同名：替换旧的并移到最前
		// Trace: each add moves its entry to the front, giving aaa111, fc1001, bbb222. The fourth
		// add replaces aaa111's old entry and moves it to the front, and fc1001 ends last.
		assertEquals(Arrays.asList("aaa111,new1,2", "bbb222,p2,2", "fc1001,,1"), s.getAccountList());
		s.cleanAccountInfo("bbb222,p2,2");
		// 重新从本地存储读出（如界面重开）
		assertEquals(Arrays.asList("aaa111,new1,2", "fc1001,,1"), s.buildAccountInfosFromCache());
		s.cleanSession();
		assertEquals(2, s.buildAccountInfosFromCache().size()); // 退出登录不删本地账号
	}
}
