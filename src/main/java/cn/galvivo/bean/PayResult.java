package cn.galvivo.bean;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 returns, read by PayHelper.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
