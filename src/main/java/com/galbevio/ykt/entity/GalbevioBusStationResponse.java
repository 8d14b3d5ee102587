/*
 * Station-list response: the list lives in the result field inherited from GalbevioResponse, and
 * getStations and setStations read and assign that field directly.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;
import java.util.List;

public class GalbevioBusStationResponse extends GalbevioResponse<List<GalbevioBusStation>> implements Serializable{

    public GalbevioBusStationResponse() {
        super();
    }

    public List<GalbevioBusStation> getStations() {
        return result;
    }

    public void setStations(List<GalbevioBusStation> stations) {
        this.result = stations;
    }
}
