/*
 * Exception for an unavailable network; its only constructor passes one fixed message string to
 * CustomException.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

public class NetworkNotException extends CustomException {
	private static final long serialVersionUID = 1L;

	public NetworkNotException() {
		super("NetworkNotAvailableException");
	}
}
