package com.galbevio.ykt.model;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.entity.FirstRecvLocEvent;
import com.galbevio.ykt.events.RecvLocEvent;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

/**
 * Keeps the user's last good location fix and announces fixes on the event bus: a
 * FirstRecvLocEvent for the first one, a RecvLocEvent for each.
 */
public class LocationManager {

    private static LocationManager instance;

    @Inject
    EventBus eventBus;

    private volatile LatLng lastLocation;

    private LocationManager() {
        BootstrapApplication.component().inject(this);
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Null until a good fix has been received.
     */
    public LatLng getLastLocation() {
        return lastLocation;
    }

    public void onReceiveLocation(BDLocation location) {
        boolean first = lastLocation == null;
        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (first) {
            eventBus.post(new FirstRecvLocEvent());
        }
        eventBus.post(new RecvLocEvent(location));
    }
}
