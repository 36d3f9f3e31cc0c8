/*
 * Stand-in for the MagicWindow deep-link service (can't be had here): there is no session to keep.
 */
package cn.magicwindow;

import android.app.Application;

public class Session {

    public static void setAutoSession(Application application) {
    }

    public static void onKillProcess() {
    }
}
