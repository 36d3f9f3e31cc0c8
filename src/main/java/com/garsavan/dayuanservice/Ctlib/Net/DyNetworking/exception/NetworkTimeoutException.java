/*
 * Exception for a network timeout; its only constructor passes one fixed message string to
 * CustomException.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

public class NetworkTimeoutException extends CustomException {
	private static final long serialVersionUID = 1L;

	public NetworkTimeoutException() {
		super("NetworkTimeoutException");
	}
}
