/*
 * Once installed through init, logs every uncaught exception with its stack trace and thread name,
 * then passes it to the handler that was in place before.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃处理: 记录未捕获的异常, 再交给系统默认的处理器
 */
public class DyCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "DyCrashHandler";

    private static DyCrashHandler instance = new DyCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private DyCrashHandler() {
    }

    public static DyCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The check stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        // If there was no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
