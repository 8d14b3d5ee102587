// Stand-in for the Baidu Location SDK (a device): fires when a delivered fix lies within the radius of its point.
package com.baidu.location;

public class BDNotifyListener {

    double notifyLatitude;
    double notifyLongitude;
    float notifyRadius;

    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        notifyLatitude = latitude;
        notifyLongitude = longitude;
        notifyRadius = radius;
    }

    public void onNotify(BDLocation location, float distance) {
    }
}
