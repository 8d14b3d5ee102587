package com.galbevio.ykt.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * A bd09ll point that can travel inside Serializable entities, where LatLng cannot.
 */
public class Location implements Serializable {

    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
