/*
 * Exception for a network connection closed by force; it can be built with or without a detail
 * message, which goes to CustomException.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

public class NetworkForceCloseException extends CustomException {

	private static final long serialVersionUID = 1L;

	public NetworkForceCloseException() {
		super();
	}

	public NetworkForceCloseException(String detailMessage) {
		super(detailMessage);
	}
}
