// Stand-in for the Baidu Search SDK (a server with map data no package has): a bus line found; there are none here.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Date;
import java.util.List;

public class BusLineResult extends SearchResult {

    public Date getStartTime() {
        return null;
    }

    public Date getEndTime() {
        return null;
    }

    public float getBasePrice() {
        return 0f;
    }

    public List<BusStation> getStations() {
        return null;
    }

    public List<BusStep> getSteps() {
        return null;
    }

    public static class BusStation {
        public String getTitle() {
            return null;
        }

        public LatLng getLocation() {
            return null;
        }
    }

    public static class BusStep {
        public List<LatLng> getWayPoints() {
            return null;
        }
    }
}
