/*
 * Singleton holding the logged-in user's id, session id, name, account type and role. It also
 * keeps a most-recent-first list of saved accounts, stored as a JSON array under one preferences
 * key. The list is loaded lazily on the first getAccountList call, and every change is written
 * straight back. PreferenceUtils must already hold a Context before any list method runs.
 */
package com.galtalix.user;

import com.galtalix.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 当前登录用户的会话，及本地保存的账号列表（每项为"用户名,密码,账号类型"）
 */
public class FCUserSession {

	/** 账号列表在本地存储中的key，值为JSON数组 */
	private static final String ACCOUNTS_KEY = "accounts";

	private static FCUserSession instance = new FCUserSession();

	private String userId;
	private String sessionId;
	private String username;
	private int accountType;
	private FCRoleInfo roleInfo = new FCRoleInfo();
	private ArrayList<String> accountList;

	private FCUserSession() {
	}

	public static FCUserSession instance() {
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public FCRoleInfo getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(FCRoleInfo roleInfo) {
		// A null role is replaced by an empty one, so getRoleInfo never returns null.
		this.roleInfo = roleInfo == null ? new FCRoleInfo() : roleInfo;
	}

	/** 清除会话（保留本地账号列表） */
	public void cleanSession() {
		userId = null;
		sessionId = null;
		username = null;
		accountType = 0;
		roleInfo = new FCRoleInfo();
	}

	/** 从本地存储重新读取账号列表 */
	public List<String> buildAccountInfosFromCache() {
		// A fresh list replaces the cached one. When nothing is stored, the default "[]" yields an
		// empty list.
		accountList = new ArrayList<String>();
		String json = PreferenceUtils.instance().getString(ACCOUNTS_KEY, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				accountList.add(array.getString(i));
			}
		} catch (JSONException e) {
			// On malformed JSON the list keeps only the entries read before the error.
			e.printStackTrace();
		}
		return accountList;
	}

	public ArrayList<String> getAccountList() {
		if (accountList == null) {
			buildAccountInfosFromCache();
		}
		return accountList;
	}

	/** 将账号放到列表最前面，同用户名的旧记录被替换 */
	public void addOrFrontAccountInfo(String accountInfo) {
		// Matching uses the text before the first comma, so "user01,pw2,1" replaces
		// "user01,pw1,1".
		String name = accountInfo.split(",")[0];
		ArrayList<String> list = getAccountList();
		// Walks backwards so that removing an entry does not shift the indexes still to be
		// checked.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).split(",")[0].equals(name)) {
				list.remove(i);
			}
		}
		list.add(0, accountInfo);
		saveAccountList();
	}

	/** 删除一个本地账号 */
	public void cleanAccountInfo(String accountInfo) {
		// Removes only an entry equal to the whole string; when nothing matches, the list is
		// unchanged but still rewritten.
		getAccountList().remove(accountInfo);
		saveAccountList();
	}

	private void saveAccountList() {
		PreferenceUtils.instance().putString(ACCOUNTS_KEY, new JSONArray(accountList).toString());
	}
}
