/*
 * Runs one HTTP GET or POST per call off the UI thread, parses the JSON reply through a
 * DyNetRequestCallback and reports the outcome on the UI thread. A subclass calls an onStartTask
 * method, which stores the callback, URL, encoded parameters and request type in fields and starts
 * an AsyncTask. The task's background step calls DyNetRequestConnection and the callback's
 * parserData. Its UI step checks responseCode before calling requestSuccess or requestFailed.
 * Exceptions from either step end in onFailedTask, which turns them into a message string, and
 * cancleRequest sets flags read by both the connection and the UI step.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking;

import android.os.AsyncTask;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkConnectException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkForceCloseException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkNotException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkTimeoutException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.ParsingException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.SdcardException;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DyNetRequestBase {
	
	/**
	 * Codes read by onHandleCodeTask: 0 passes, while 1 and -1 fail.
	 */
	public static final int RequestCode_SUCCESS_OPERATION = 0;
	public static final int RequestCode_UNKNOWN_ERROR = 1;
	public static final int RequestCode_DATAULT = -1;

	private DyNetRequestCallback requestCallback;

	/**
	 * One connection object per instance, so its cancel flag carries over to every later request
	 * made through this instance.
	 */
	private DyNetRequestConnection remoteRequester = new DyNetRequestConnection();
	// 解析标志, 对于无数据返回的请求, 可将此置为false
	protected boolean isParser = true;
	/**
	 * Set only by cancleRequest and never cleared; while it is true, onPostExecute drops any
	 * result or error.
	 */
	private boolean cancel = false;

	// 请求类型定义
	private final int requestGet = 0;
	private final int requestPost = 1;
	private final int requestPostFile = 2;
	private final int requestGetFile = 3;
	/**
	 * Starts as 1, the POST type, until an onStartTask method overwrites it.
	 */
	private int requestType = 1;

	// 请求URL(不带参数)
	private String url = "";
	// 请求参数
	private String params;

	// 上传的参数及文件信息
	private Map<String, File> files;

	private String filePath = "";
	private long currentLength = 0;
	private long targetLength = 0;

	// 响应状态码,
	protected int responseCode = -1;
	// 响应文字解释
	protected String responseMessage = "";

	public DyNetRequestBase() {
	}

	/**
	 * Map parameters go through getParamStr, e.g. {q=a b} becomes "q=a+b&", which the connection
	 * appends after a '?' or '&'.
	 */
	protected final void onStartTaskGet(DyNetRequestCallback callback,
			String url, Map<String, String> params) {
		this.requestCallback = callback;
		this.requestType = requestGet;
		this.url = url;
		this.params = getParamStr(params);
		startAsyncTask();
	}

	/**
	 * The string is passed on unencoded, so the caller must already have URL-encoded it.
	 */
	protected final void onStartTaskGet(DyNetRequestCallback callback,
			String url, String params) {
		this.requestCallback = callback;
		this.requestType = requestGet;
		this.url = url;
		this.params = params;
		startAsyncTask();
	}

	protected final void onStartTaskPost(DyNetRequestCallback callback,
			String url, Map<String, String> params) {
		this.requestCallback = callback;
		this.requestType = requestPost;
		this.url = url;
		this.params = getParamStr(params);
		Log.i(TAG, "onStartTaskPost1");
		startAsyncTask();
	}

	/**
	 * requestCancel runs at once on the calling thread; the background task keeps running until
	 * the connection reaches its next cancel check, and onPostExecute then stays silent.
	 */
	public void cancleRequest() {
		cancel = true;
		remoteRequester.cancel();
		onCancelTask();
	}

	private String TAG = "DyNetRequestBase";

	private void startAsyncTask() {
		new AsyncTask<String, Integer, Object>() {
			// Carries a failure from doInBackground to onPostExecute; null means the request and
			// the parse both completed.
			private Exception myException = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(String... params) {
				Object resultObject = null;
				try {
					// 请求任务回调
					Log.i(TAG, "onRequestTask ");
					// Blocks on the network; a connection failure throws here and skips parsing
					// and the callback below.
					resultObject = onRequestTask();
					if (isParser) {// 解析任务回调

						Log.i(TAG, "onParserTask ");
						resultObject = onParserTask((String) resultObject);
						// Reached only if parserData returned without throwing, and it is the only
						// place in this class that sets responseCode to 0.
						responseCode = RequestCode_SUCCESS_OPERATION;
					}
					// Runs on the worker thread before onPostExecute, and it runs even if the
					// request was cancelled meanwhile.
					if (requestCallback != null) {
						requestCallback
								.requestParserFinishedOnAysncTask(resultObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Saved rather than thrown, so that onPostExecute can report the failure on
					// the UI thread.
					myException = e;
					resultObject = null;
				}
				return resultObject;
			}

			@Override
			protected void onPostExecute(Object result) {
				// After cancleRequest, neither success nor failure is reported.
				if (!cancel) {
					try {
						Log.i(TAG, "onPostExecute! ");
						if (myException == null) {
							// With isParser false, the code check is skipped and requestSuccess
							// gets the raw reply string.
							if (isParser) {
								// A failed code check passes the parsed result's toString() to
								// requestFailed instead of a message built by onFailedTask.
								if (!onHandleCodeTask()) {
									requestCallback.requestFailed(result
											.toString());
									return;
								}
							}
							onFinishTask(result);
						} else {
							onFailedTask(myException);
						}
					} catch (Exception e) {
						// Also catches exceptions thrown by the callback's own success or failure
						// handlers.
						onFailedTask(e);
					}
				}
			}
		}.executeOnExecutor( Executors.newCachedThreadPool());
	}

	/**
	 * Returns the reply body as a String, or null for any request type other than GET or POST.
	 */
	private Object onRequestTask() throws Exception {
		String requestResult = null;
		switch (requestType) {
		case requestGet:
			requestResult = remoteRequester.doGet(url, params);
			break;
		case requestPost:
			Log.i(TAG, "doPost! ");
			requestResult = remoteRequester.doPost(url, params);
			break;
		default:
			break;
		}
		return requestResult;
	}

	private Object onParserTask(String result) throws ParsingException {
		try {
			Log.i(TAG, "response==" + result);
			JSONObject json = new JSONObject(result);
			// Without a callback, the reply must still parse as JSON, but the method returns null.
			if (requestCallback != null) {
				Log.i(TAG, "requestCallback.parserData");
				return requestCallback.parserData(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParsingException(e);
		}
		return null;
	}

	/**
	 * A handleCode result of true means the callback dealt with the code, and the request then
	 * counts as failed. responseCode starts at -1, which fails here; a reply that parses sets it
	 * to 0, and the request succeeds.
	 */
	private boolean onHandleCodeTask() {
		if (requestCallback != null) {
			// 优先处理后台指定的错误
			if (requestCallback.handleCode(responseCode, responseMessage)) {
				return false;
			}
		}

		// A code of 200, for example, reaches the default branch and passes; only 1 and -1 fail
		// here.
		switch (responseCode) {
		case RequestCode_SUCCESS_OPERATION:
			return true;
		case RequestCode_UNKNOWN_ERROR:
			return false;
		case RequestCode_DATAULT:
			return false;
		default:
			return true;
		}
	}

	private void onFinishTask(Object result) throws Exception {
		if (requestCallback != null) {
			requestCallback.requestSuccess(result);
		}
	}

	private void onCancelTask() {
		if (requestCallback != null) {
			requestCallback.requestCancel();
		}
	}

	private void onFailedTask(Exception e) {
		Log.i(TAG, e.toString());
		// A cancelled connection throws this type, and it ends here without any message.
		if (e instanceof NetworkForceCloseException) {
			return;
		}
		// Default text for any exception type not matched below.
		String errorMsg = "网络连接失败！";
		if (e instanceof NetworkNotException) {
			errorMsg = "无网络，请确认网络正常后重试！";
		} else if (e instanceof NetworkTimeoutException) {
			errorMsg = "网络连接超时！";
		} else if (e instanceof NetworkConnectException) {
			errorMsg = "网络连接错误！" + e.getMessage();
		} else if (e instanceof ParsingException) {
			errorMsg = "数据解析错误！";
		} else if (e instanceof SdcardException) {
			SdcardException error = (SdcardException) e;
			// Error code 3 gets the card-full text; 1 and every other code get the general
			// card-error text.
			if (error.getErrorCode() == 1) {
				errorMsg = "存储卡错误！";
			} else if (error.getErrorCode() == 3) {
				errorMsg = "存储卡已满！";
			} else {
				errorMsg = "存储卡错误！";
			}
		} else {
			Log.e(TAG, "网络连接失败！");
		}

		if (requestCallback != null) {
			// A true return means the callback handled the message, so it is not logged here.
			if (requestCallback.requestFailed(errorMsg)) {
				return;
			}
		}
		Log.e(TAG, errorMsg);
	}

	/**
	 * Builds key=value& pairs in map iteration order, with raw keys and UTF-8 URL-encoded values;
	 * a null value becomes empty, e.g. {a=1, b=null} gives "a=1&b=&", and null or empty input
	 * gives "".
	 */
	public String getParamStr(Map<String, String> params) {
		String paramStr = "";
		try {
			if (params != null && params.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey() + "=");
					sb.append(URLEncoder.encode(entry.getValue() == null ? ""
							: entry.getValue(), "UTF-8")
							+ "&");
				}

				paramStr = sb.toString();
			}
		} catch (Exception e) {
			// paramStr is assigned only after the loop, so any exception returns "".
			e.printStackTrace();
		}

		return paramStr;
	}
}
