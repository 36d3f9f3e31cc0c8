/*
 * A CustomException with no message. Its only payload is the int code given at construction, which
 * getErrorCode returns.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

/**
 * 存储卡异常: 1 存储卡错误, 3 存储卡已满
 */
public class SdcardException extends CustomException {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public SdcardException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
