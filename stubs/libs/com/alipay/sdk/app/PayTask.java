/*
 * Stand-in for the Alipay SDK's PayTask (billing, which is not rebuilt here): it takes no payment
 * and always answers unpaid, as when the user leaves the Alipay flow (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The status payV2 answers. Nothing in the app sets it; only test code placed in this package
     * (under src/test/java) may set it, to play a paid ("9000") Alipay flow.
     */
    static volatile String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers at once with the result map (resultStatus, result, memo); there is no pay screen. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(sResultStatus) ? "用户取消" : "");
        return result;
    }
}
