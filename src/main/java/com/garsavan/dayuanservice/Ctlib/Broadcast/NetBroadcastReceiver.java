/*
 * Passes connectivity-change broadcasts on to every handler in the static mListeners list; other
 * actions are ignored. Handlers add and remove themselves on that list directly.
 */
package com.garsavan.dayuanservice.Ctlib.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播, 通知所有注册的监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public static List<netEventHandler> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Iterates over a copy so a handler may unregister itself inside onNetChange.
            for (netEventHandler handler : new ArrayList<>(mListeners)) {
                handler.onNetChange();
            }
        }
    }

    public interface netEventHandler {
        void onNetChange();
    }
}
