/*
 * Performs a blocking HTTP GET or POST with HttpURLConnection and returns the whole reply body as
 * a UTF-8 string. The public doGet and doPost overloads only choose the method for one of two
 * doRequest variants. One variant takes parameters as a map to encode and the other takes a ready
 * string. Both are synchronized, so requests on one instance run one at a time, and both check the
 * volatile cancel flag at fixed points between steps. Each failure leaves as one of the custom
 * network exceptions, which DyNetRequestBase.onFailedTask maps to messages.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking;

import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkConnectException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkForceCloseException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkNotException;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.exception.NetworkTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DyNetRequestConnection {
	public static final String TAG = "DyNetRequestConnection";
	/**
	 * Milliseconds, applied separately as the connect limit and the per-read limit; exceeding
	 * either surfaces as NetworkTimeoutException.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Volatile, so a cancel() from another thread is seen by the worker inside doRequest; it is
	 * never reset, so this instance refuses all later requests.
	 */
	private volatile boolean isCancelled = false;

	/**
	 * Does not interrupt a connect or read that is already blocked; the request stops at the next
	 * isCancelled check.
	 */
	public void cancel() {
		this.isCancelled = true;
	}

	public String doGet(String httpUrl, Map<String, String> params)
			throws NetworkConnectException, NetworkNotException,
			NetworkTimeoutException, NetworkForceCloseException {
		return doRequest(false, httpUrl, params);
	}

	public String doGet(String httpUrl, String params)
			throws NetworkConnectException, NetworkNotException,
			NetworkTimeoutException, NetworkForceCloseException {
		return doRequest(false, httpUrl, params);
	}

	public String doPost(String httpUrl, Map<String, String> params)
			throws NetworkConnectException, NetworkNotException,
			NetworkTimeoutException, NetworkForceCloseException {
		return doRequest(true, httpUrl, params);
	}

	public String doPost(String httpUrl, String params)
			throws NetworkConnectException, NetworkNotException,
			NetworkTimeoutException, NetworkForceCloseException {
		return doRequest(true, httpUrl, params);
	}

	/**
	 * Map variant: encodes each value as UTF-8 and ends every pair with '&', e.g. {a=1} gives
	 * "a=1&"; a null value makes URLEncoder throw, which ends as a NetworkConnectException.
	 */
	private synchronized String doRequest(boolean isPost, String httpUrl,
			Map<String, String> params) throws NetworkConnectException,
			NetworkNotException, NetworkTimeoutException,
			NetworkForceCloseException {
		HttpURLConnection urlConnection = null;
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream outputBytes = null;
		Log.i(TAG, "dRequest 01");
		String content = null;
		// A cancel before this point stops the request before any connection is opened.
		try {
			// 如果已被取消,抛出异常
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}
			String paramStr = "";
			if (params != null && params.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey() + "=");
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8")
							+ "&");
				}

				paramStr = sb.toString();
			}

			if (!isPost && paramStr.length() > 0) {
				httpUrl += (httpUrl.indexOf('?') == -1 ? "?" : "&") + paramStr;
			}
			URL url = new URL(httpUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if (isPost) {
				urlConnection.setRequestMethod("POST");
			} else {
				urlConnection.setRequestMethod("GET");
			}
			urlConnection.setReadTimeout(TIMEOUT);
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// Counted with the same default-charset getBytes() as the body written below, so the
			// header and the body length agree.
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(paramStr.getBytes().length));

			// 设置请求头的其他字段属性
			for (Map.Entry<String, String> entry : DyRequestHeaders.getHeaders()
					.entrySet()) {
				// Applied after the fixed headers, so an entry with the same name replaces them.
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}

			// 发送POST参数
			if (isPost) {
				// setDoOutput must precede getOutputStream, which would otherwise throw, ending as
				// a NetworkConnectException.
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				os = urlConnection.getOutputStream();
				os.write(paramStr.getBytes());
				os.flush();
			}

			// Checked again after sending, before waiting for the reply.
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}

			// 获取响应结果
			int code = urlConnection.getResponseCode();
			// Any status other than 200, other 2xx codes included, throws with the code as its
			// message, e.g. "404", which onFailedTask appends to its connection-error text.
			if (code != 200) {
				throw new NetworkConnectException(code + "");
			}
			is = urlConnection.getInputStream();

			// Content-Encoding is matched case-insensitively by substring, so "GZIP" or "x-gzip"
			// also unwraps the stream.
			String encoding = urlConnection.getContentEncoding();
			if (encoding != null
					&& encoding.toLowerCase(Locale.ENGLISH).indexOf("gzip") != -1) {
				is = new GZIPInputStream(is);
			}
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}
			/** 获取响应结果字符串 */
			outputBytes = new ByteArrayOutputStream();
			byte[] resultBytes = null;
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads in 1024-byte chunks until end of stream; the body is decoded as UTF-8 whatever
			// charset the server names.
			while ((len = is.read(buffer)) != -1) {
				outputBytes.write(buffer, 0, len);
			}
			resultBytes = outputBytes.toByteArray();
			content = new String(resultBytes, "utf-8");

			// A cancel that arrives during the read discards the body already fetched.
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}
		} catch (NetworkForceCloseException e) {
			// Caught first, so a cancel is not turned into a connection error by the generic
			// clause below.
			throw new NetworkForceCloseException();
		} catch (SocketTimeoutException e) {
			// Covers both the connect and the read timeout.
			throw new NetworkTimeoutException();
		} catch (NetworkConnectException e) {
			// Rethrown unchanged to keep the status-code message.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a malformed URL or an unknown host, becomes a
			// NetworkConnectException without a message.
			throw new NetworkConnectException();
		} finally {
			// Close failures are only printed, so they never replace the result or the exception
			// above.
			try {
				if (outputBytes != null) {
					outputBytes.close();
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Non-null on a normal return; an empty body gives "".
		return content;
	}

	/**
	 * String variant: the parameter string is sent exactly as given, so it must already be
	 * encoded; DyNetRequestBase passes either getParamStr output or its caller's own string here.
	 */
	private synchronized String doRequest(boolean isPost, String httpUrl,
			String param) throws NetworkConnectException, NetworkNotException,
			NetworkTimeoutException, NetworkForceCloseException {
		HttpURLConnection urlConnection = null;
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream outputBytes = null;
		Log.i(TAG, "dRequest 02");
		String content = null;
		try {
			// 如果已被取消,抛出异常
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}

			// Same query rule as the map variant.
			if (!isPost && param.length() > 0) {
				httpUrl += (httpUrl.indexOf('?') == -1 ? "?" : "&") + param;
			}
			URL url = new URL(httpUrl);
			Log.i(TAG, "最终请求url是: " + httpUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if (isPost) {
				urlConnection.setRequestMethod("POST");
			} else {
				urlConnection.setRequestMethod("GET");
			}
			urlConnection.setReadTimeout(TIMEOUT);
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
			urlConnection.setRequestProperty("Connection", "keep-alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length",
					String.valueOf(param.getBytes().length));

			// 设置请求头的其他字段属性
			for (Map.Entry<String, String> entry : DyRequestHeaders.getHeaders()
					.entrySet()) {
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}
			// 发送POST参数
			if (isPost) {
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				os = urlConnection.getOutputStream();
				Log.i(TAG, "最终请求参数是: " + param.toString());
				os.write(param.getBytes());
				os.flush();
			}

			if (isCancelled) {
				throw new NetworkForceCloseException();
			}

			// 获取响应结果
			int code = urlConnection.getResponseCode();
			if (code != 200) {
				throw new NetworkConnectException(code + "");
			}
			Log.i(TAG, "getInputStream");
			is = urlConnection.getInputStream();

			String encoding = urlConnection.getContentEncoding();
			if (encoding != null
					&& encoding.toLowerCase(Locale.ENGLISH).indexOf("gzip") != -1) {
				is = new GZIPInputStream(is);
			}
			if (isCancelled) {
				throw new NetworkForceCloseException();
			}
			/** 获取响应结果字符串 */
			outputBytes = new ByteArrayOutputStream();
			byte[] resultBytes = null;
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outputBytes.write(buffer, 0, len);
			}
			resultBytes = outputBytes.toByteArray();
			content = new String(resultBytes, "utf-8");
			Log.i(TAG, "返回来的数据是: " + content);

			if (isCancelled) {
				throw new NetworkForceCloseException();
			}
		} catch (NetworkForceCloseException e) {
			throw new NetworkForceCloseException();
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException();
		} catch (NetworkConnectException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkConnectException();
		} finally {
			try {
				if (outputBytes != null) {
					outputBytes.close();
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

}
