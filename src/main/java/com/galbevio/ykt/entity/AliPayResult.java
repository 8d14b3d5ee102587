package com.galbevio.ykt.entity;

import java.util.Map;

/**
 * The map PayTask.payV2 answers; resultStatus "9000" is paid, "6001" cancelled.
 */
public class AliPayResult {
    private final String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
