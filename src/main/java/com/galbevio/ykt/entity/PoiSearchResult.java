/*
 * Holds one keyword search answer from the server as two plain lists, matched lines and matched
 * stations, with getters and no logic of their own.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Lines and stations whose names contain the searched keyword.
 */
public class PoiSearchResult implements Serializable {
    /**
     * The getters return these lists as they are, so either may be null when the server leaves
     * that field out.
     */
    List<PoiLine> lines;
    List<GalbevioBusStation> stations;

    public List<PoiLine> getLines() {
        return lines;
    }

    public List<GalbevioBusStation> getStations() {
        return stations;
    }

    /**
     * One matched line: its id, name and type, with info holding its BusLineInfo detail.
     */
    public static class PoiLine implements Serializable {
        long id;
        String name;
        String type;
        BusLineInfo info;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public BusLineInfo getInfo() {
            return info;
        }
    }
}
