/*
 * Checked error for GaltaLix server calls. AndroidUtils.commonExceptionFilter searches its cause
 * chain for an IOException.
 */
package com.galtalix.web;

/**
 * 平台接口异常：服务器返回的错误信息，或网络异常（cause 为 IOException）
 */
public class FCException extends Exception {

	private static final long serialVersionUID = 1L;

	public FCException(String message) {
		super(message);
	}

	public FCException(String message, Throwable cause) {
		super(message, cause);
	}

	/** 显示给用户的错误信息 */
	public String getName() {
		return getMessage();
	}
}
