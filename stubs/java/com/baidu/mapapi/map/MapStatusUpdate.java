// Stand-in for the Baidu Map SDK (a renderer, not to be had here): a change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current) {
        LatLng target = current.target;
        float zoom = current.zoom;
        if (bounds != null) {
            target = bounds.getCenter();
        }
        if (status != null) {
            if (status.target != null) {
                target = status.target;
            }
            if (!Float.isNaN(status.zoom)) {
                zoom = status.zoom;
            }
        }
        return new MapStatus(target, zoom);
    }
}
