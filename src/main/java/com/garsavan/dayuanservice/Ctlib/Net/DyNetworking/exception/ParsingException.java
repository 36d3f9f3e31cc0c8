/*
 * Exception that wraps a parse failure by handing the original throwable to CustomException's
 * constructor.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception;

public class ParsingException extends CustomException {

	private static final long serialVersionUID = 1L;

	public ParsingException(Throwable throwable) {
		super(throwable);
	}
}
