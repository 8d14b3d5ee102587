package com.galbevio.ykt.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat prepay order from the server, handed to the WeChat SDK's PayReq.
 */
public class WxPayRep {
    @SerializedName("prepay_id")
    String prepayId;
    @SerializedName("nonce_str")
    String nonceStr;
    @SerializedName("time_stamp")
    String timeStamp;
    String sign;

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
