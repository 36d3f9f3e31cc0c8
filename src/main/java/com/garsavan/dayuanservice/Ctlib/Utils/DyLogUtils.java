/*
 * Thin wrappers over android.util.Log. The one-argument i logs under the fixed tag Dy; the other
 * methods use the caller's tag.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class DyLogUtils {

    public static final String TAG = "Dy";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
