/*
 * Carries a payment outcome, one of OK, CANCEL or FAIL, fixed when the event is built and read
 * back unchanged through getPayResult.
 */
package com.galbevio.ykt.events;

import java.io.Serializable;

/**
 * 微信支付回调后的Event
 */
public class WechatPayFinishEvent implements Serializable {
    public enum PayResult {
        OK,
        CANCEL,
        FAIL
    }
    private final PayResult payResult;//支付结果

    public WechatPayFinishEvent(PayResult payResult) {
        this.payResult = payResult;
    }

    public PayResult getPayResult() {
        return payResult;
    }

}
