/*
 * Stand-in for JPush (a push service that can't be had here): only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
