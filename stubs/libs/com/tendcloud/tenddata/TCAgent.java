/*
 * Stand-in for TalkingData analytics (can't be had here): records nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {

    public static void init(Context context) {
    }

    /**
     * The flag is ignored; TalkingData reports uncaught exceptions when it is true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> map) {
    }
}
