/*
 * Holds one station as parsed from the HTTP station data: a name, a type string, alternate stop
 * entries that each pair a coordinate array with a stop id, and the lines connecting there. A
 * static helper picks an alternate entry by stop id, and the display string joins the connecting
 * line names.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 站点的http数据实体类
 */
public class GalbevioBusStation implements Serializable{

    String name;
    String station_type;
    List<AltInfoStation> alt;
    List<ConnectingLine> connecting_lines;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStation_type() {
        return station_type;
    }

    public void setStation_type(String station_type) {
        this.station_type = station_type;
    }

    public List<AltInfoStation> getAlt() {
        return alt;
    }

    public void setAlt(List<AltInfoStation> alt) {
        this.alt = alt;
    }

    public List<ConnectingLine> getConnecting_lines() {
        return connecting_lines;
    }

    public void setConnecting_lines(List<ConnectingLine> connecting_lines) {
        this.connecting_lines = connecting_lines;
    }


    public static class AltInfoStation implements Serializable {
        double[] location;
        long id;//车站id

        public double[] getLocation() {
            return location;
        }

        public void setLocation(double[] location) {
            this.location = location;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * Returns the first alternate entry whose id equals stopId, scanning in list order. A null
     * station, a negative stopId, a null alt list or no match all give null. For example, alt ids
     * [7, 9, 9] with stopId 9 return the entry at position 1.
     */
    public static AltInfoStation getAltLocationByStopId(GalbevioBusStation station, long stopId) {
        if (station == null || stopId < 0) {
            return null;
        }
        AltInfoStation cur = null;
        if (station != null && station.getAlt() != null) {
            for (AltInfoStation current :
                    station.getAlt()) {
                if (current.getId() == stopId) {
                    cur = current;
                    break;
                }
            }
        }
        return cur;
    }


    @Override
    public String toString() {
        return getName();
    }

    /**
     * Joins the connecting line names with ';' and drops duplicates while keeping first-seen order
     * through the LinkedHashSet, so names ["2", "5", "2"] give "2;5". A null or empty line list
     * gives an empty string.
     */
    public String getDisplayString() {
        StringBuffer description = new StringBuffer();
        List<ConnectingLine> connectingLines = getConnecting_lines();
        if (connectingLines != null) {
            Set<String> lineNamesSet = new LinkedHashSet<>();
            for (ConnectingLine cl :
                    connectingLines) {
                lineNamesSet.add(cl.getName());
            }
            if (!lineNamesSet.isEmpty()) {
                for (String singleName :
                        lineNamesSet) {
                    description.append(singleName).append(';');
                }
                // Removes the separator appended after the last name.
                if (description.length() > 0 && description.charAt(description.length() - 1) == ';') {
                    description.deleteCharAt(description.length() - 1);
                }
            }
        }
        return description.toString();
    }
}
