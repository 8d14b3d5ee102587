// Stand-in for the Baidu Location SDK (a device): one location fix, or a failed one.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String locTypeDescription;

    public BDLocation(double latitude, double longitude, String locTypeDescription) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locTypeDescription = locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }
}
