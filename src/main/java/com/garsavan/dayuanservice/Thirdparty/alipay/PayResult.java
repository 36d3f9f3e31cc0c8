package com.garsavan.dayuanservice.Thirdparty.alipay;

import java.util.Map;

/**
 * 支付宝支付结果: the map that PayTask.payV2 hands back ("resultStatus" "9000" = paid, "8000" =
 * pending, "6001" = cancelled; "result" = the signed result text).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
