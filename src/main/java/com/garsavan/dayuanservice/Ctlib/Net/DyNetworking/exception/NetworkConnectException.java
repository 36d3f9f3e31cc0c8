/*
 * A CustomException carrying only an optional message; there is no constructor that takes a cause.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

/**
 * 网络连接错误，消息为服务器返回的状态码
 */
public class NetworkConnectException extends CustomException {

	private static final long serialVersionUID = 1L;

	public NetworkConnectException() {
		super();
	}

	public NetworkConnectException(String detailMessage) {
		super(detailMessage);
	}
}
