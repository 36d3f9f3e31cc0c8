/*
 * Returns a new, empty map on each call, so callers can add headers freely.
 */
package com.garsavan.dayuanservice.Ctlib.Net.DyNetworking;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头的其他字段, 目前没有额外字段
 */
public class DyRequestHeaders {

	public static Map<String, String> getHeaders() {
		return new HashMap<>();
	}
}
