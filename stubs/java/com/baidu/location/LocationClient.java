// Stand-in for the Baidu Location SDK (a device): delivers a fix every scan span on the main looper
// from the system property "ykt.location" ("lat,lng", read at each fix); without it the fix fails.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String LOCATION_PROPERTY = "ykt.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDNotifyListener> notifyListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            deliver(readFix());
            // A scan span under one second asks for a single fix, as with the SDK.
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fixTask);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public boolean isStarted() {
        return started;
    }

    public void registerNotify(BDNotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void removeNotifyEvent(BDNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    private static BDLocation readFix() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null) {
            String[] parts = setting.split(",");
            try {
                if (parts.length == 2) {
                    return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                            "location from setting " + LOCATION_PROPERTY);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE,
                "location failed: no usable setting " + LOCATION_PROPERTY + "=lat,lng");
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (location.getLatitude() == Double.MIN_VALUE) {
            return;
        }
        for (BDNotifyListener listener : new ArrayList<>(notifyListeners)) {
            float distance = (float) DistanceUtil.getDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                    new LatLng(listener.notifyLatitude, listener.notifyLongitude));
            if (distance <= listener.notifyRadius && notifyListeners.contains(listener)) {
                listener.onNotify(location, distance);
            }
        }
    }
}
