/*
 * 替身（stand-in）：易联支付插件的 PluginUtils。getResId 按名字查资源；encrypt 真的加密：
 * AES/CBC/PKCS5Padding，密钥是本替身自带的固定 16 字节（真插件的密钥拿不到），随机 IV 放在密文前，Base64 输出。
 */
package com.brinetec.android.plugin;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 插件工具 */
public final class PluginUtils {

	private static final SecretKeySpec KEY = new SecretKeySpec("brinetec-stub-k1".getBytes(StandardCharsets.UTF_8), "AES");

	/** 按类型和名字取应用包里的资源 id，没有时为 0 */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** 加密密码明文，出错时返回 null */
	public static String encrypt(Context context, String plainText) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** 解密 encrypt 的结果，出错时返回 null */
	static String decrypt(String cipherText) {
		try {
			byte[] all = Base64.decode(cipherText, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
