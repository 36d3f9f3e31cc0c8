/*
 * Stand-in for ShareSDK (a share service that can't be had here): only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** Keeps nothing: there is no share service to set up. */
    public static void initSDK(Context context) {
    }
}
