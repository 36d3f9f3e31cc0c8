/*
 * Defines the callback pair used by DyNetHttpReqBase. onParserData turns response JSON into an
 * object, and onFinished receives 1 for success or 0 for failure.
 */
package com.garsavan.dayuanservice.Ctlib.Net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口回调
 *
 */
public interface DyNetHttpReqCallback {
	public static final int NET_HTTP_REQ_CALLBACK_FINISHED_SUCCESS = 1;
	public static final int NET_HTTP_REQ_CALLBACK_FINISHED_FAILED = 0;

	/**
	 * 请求完成
	 * 
	 * @param state NET_HTTP_REQ_CALLBACK_FINISHED_SUCCESS 或 NET_HTTP_REQ_CALLBACK_FINISHED_FAILED
	 */
	public void onFinished(int state);

	public Object onParserData(JSONObject json) throws JSONException;
}
