// Stand-in for the Alipay SDK's PayTask (billing; the SDK needs the Alipay app or its web cashier,
// neither of which can be had here): the payer cancels (resultStatus 6001) unless a test's own call
// to setNextResult sets another answer. A "9000" answer first tells the app's server that the order
// is paid: POST {ykt_server_url}/pay/notify with the form field out_trade_no from the order string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ServerCall;

public class PayTask {

    private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}\\s]+)");
    private static String nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the resultStatus of the next payV2 call only, e.g. "9000" (paid). */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String status = nextResult == null ? "6001" : nextResult;
        nextResult = null;
        return status;
    }

    /** Blocks; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeNextResult();
        if ("9000".equals(status) && !notifyPaid(orderInfo)) {
            status = "6002";
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付未完成");
        result.put("result", "9000".equals(status) ? "{\"out_trade_no\":\"" + outTradeNo(orderInfo) + "\"}" : "");
        return result;
    }

    private static String outTradeNo(String orderInfo) {
        try {
            Matcher m = OUT_TRADE_NO.matcher(URLDecoder.decode(String.valueOf(orderInfo), "UTF-8"));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean notifyPaid(String orderInfo) {
        String id = outTradeNo(orderInfo);
        try {
            return id != null && ServerCall.notifyPaid(activity, "out_trade_no=" + URLEncoder.encode(id, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }
}
