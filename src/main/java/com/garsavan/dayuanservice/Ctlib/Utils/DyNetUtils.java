/*
 * Reports connected whenever NetUtil's network state is anything other than NETWORK_NONE.
 */
package com.garsavan.dayuanservice.Ctlib.Utils;

import android.content.Context;

/**
 * 网络是否连接
 */
public class DyNetUtils {

    public static boolean isConnected(Context context) {
        return NetUtil.getNetworkState(context) != NetUtil.NETWORK_NONE;
    }
}
