/*
 * Event carrying one received location fix; the location given to the constructor is held in a
 * final field and returned as is.
 */
package com.galbevio.ykt.events;

import com.baidu.location.BDLocation;

public class RecvLocEvent {

    private final BDLocation mLocation;

    public RecvLocEvent(BDLocation location) {
        mLocation = location;
    }

    public BDLocation getLocation() {
        return mLocation;
    }
}
