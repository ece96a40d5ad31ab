/*
 * Checked error that WebApiImpl.call throws when the core server's code is not 0. getName returns
 * the server's message, which is "" when the message is missing.
 */
package com.galtalix.platform.core.web;

/**
 * 核心服务器返回的错误
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/** 服务器返回的错误信息 */
	public String getName() {
		return getMessage();
	}
}
