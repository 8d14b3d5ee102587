/*
 * Real-time bus response whose result wraps the bus list; the outer info accessors reach through
 * that result.
 */
package com.galbevio.ykt.entity;

import java.util.List;

public class GalbevioRealTimeResponse extends GalbevioResponse<GalbevioRealTimeResponse.RealTimeBusResult> {

    static final int UNKNOW = -1;
    static final int NORMAL = 0;
    static final int NOBUS = 1;

    public List<RealTimeBus> getInfo() {
        return getResult() == null ? null : getResult().getInfo();
    }

    /**
     * Does nothing while result is null, so the result object must exist before a bus list can be
     * stored through this method.
     */
    public void setInfo(List<RealTimeBus> info) {
        if (getResult() != null)
            getResult().setInfo(info);
    }

    public static class RealTimeBusResult {

        List<RealTimeBus> info;

        public List<RealTimeBus> getInfo() {
            return info;
        }

        public void setInfo(List<RealTimeBus> info) {
            this.info = info;
        }
    }
}
