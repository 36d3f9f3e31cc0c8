/*
 * Stand-in for the MagicWindow deep-link service (can't be had here): hands out the link API.
 */
package cn.magicwindow;

import android.content.Context;

public class MLinkAPIFactory {

    public static MLinkAPI createAPI(Context context) {
        return new MLinkAPI();
    }
}
