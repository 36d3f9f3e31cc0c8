/*
 * Callback with one method that receives a request's result as an untyped Object, which the
 * receiver must cast.
 */
package com.garsavan.dayuanservice.Ctlib.Request;

public interface DyRequestCallback {
	public void onFinished(final Object data);
}
