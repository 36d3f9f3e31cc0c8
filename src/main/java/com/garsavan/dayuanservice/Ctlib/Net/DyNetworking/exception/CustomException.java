/*
 * Base checked exception for networking errors. Its three constructors forward to Exception with
 * nothing, a message or a cause.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

/**
 * 网络请求异常的基类
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException() {
		super();
	}

	public CustomException(String detailMessage) {
		super(detailMessage);
	}

	public CustomException(Throwable throwable) {
		super(throwable);
	}
}
