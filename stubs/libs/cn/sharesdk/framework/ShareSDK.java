/*
 * Stand-in for ShareSDK (a share service that can't be had here): only the members the app calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** Keeps nothing: there is no share service to set up. */
    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name this stand-in does not know. */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }
}
