/*
 * Callback contract of DyNetRequestBase, where parserData and requestParserFinishedOnAysncTask run
 * on the worker thread and handleCode, requestSuccess and requestFailed run in onPostExecute.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking;

import org.json.JSONException;
import org.json.JSONObject;

public interface DyNetRequestCallback
{

	void requestCancel();

	void requestSuccess(Object result);

	boolean requestFailed(String error);

	boolean handleCode(int responseCode, String responseMessage);

	void uploadProgress(long currentLength, long targetLength);

	/** 异步线程执行解析工作 */
	Object parserData(JSONObject json) throws JSONException;

	/** 异步线程解析完成回调 */
	void requestParserFinishedOnAysncTask(Object bean);

}
