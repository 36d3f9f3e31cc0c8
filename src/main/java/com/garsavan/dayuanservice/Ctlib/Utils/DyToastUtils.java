/*
 * Shows short or long toasts from any thread. On the main thread the toast appears at once; from
 * any other thread it is posted to the main looper and shown there.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类, 在非主线程调用时转到主线程显示
 */
public class DyToastUtils {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // Comparing the current thread's looper with the main one tells whether this call is
        // already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, duration).show());
        }
    }
}
