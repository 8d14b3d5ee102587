/*
 * Response whose result is a QrCode: a ticket string and an exp_time long. The overridden
 * getResult and setResult read and write the inherited result field directly, with QrCode as the
 * declared type, so callers get a QrCode without casting.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class QRCodeResponse extends GalbevioResponse<QRCodeResponse.QrCode> implements
        Serializable {

    public static class QrCode {
        String ticket;
        long exp_time;

        public long getExp_time() {
            return exp_time;
        }

        public void setExp_time(long exp_time) {
            this.exp_time = exp_time;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }
    }

    @Override
    public QrCode getResult() {
        return result;
    }

    @Override
    public void setResult(QrCode result) {
        this.result = result;
    }
}
