/*
 * Serializable model of one bus line in one direction: departure and arrival stations, start and
 * end times, prices, the ordered stops and a flat list of path points. Instances come either from
 * the server through BusLineResult.toBusLineInfo or from a Baidu map SDK search result through
 * fromBaiduLineResult. Both paths finish with formatAllTimeString, so the time fields pass through
 * CarManager.formatTimeString. Station and Step implement Locationable, exposing latitude and
 * longitude to code that accepts that interface.
 */
package com.galbevio.ykt.entity;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.model.CarManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusLineInfo implements Serializable, Cloneable {

    private SourceType sourceType = SourceType.Galbevio;
    private String departure_start_time;
    private String departure_end_time;
    private String departure_station;
    private String arrival_start_time;
    private String arrival_end_time;
    private String arrival_station;
    private String max_price;
    private String basic_price;
    private String id;
    private String type;
    List<Station> station_list;
    List<Step> step_list;
    String real_time;

    public String getArrival_station() {
        return arrival_station;
    }

    public void setArrival_station(String arrival_station) {
        this.arrival_station = arrival_station;
    }

    public String getDeparture_start_time() {
        return departure_start_time;
    }

    public void setDeparture_start_time(String departure_start_time) {
        this.departure_start_time = departure_start_time;
    }

    public String getDeparture_end_time() {
        return departure_end_time;
    }

    public void setDeparture_end_time(String departure_end_time) {
        this.departure_end_time = departure_end_time;
    }

    public String getArrival_start_time() {
        return arrival_start_time;
    }

    public void setArrival_start_time(String arrival_start_time) {
        this.arrival_start_time = arrival_start_time;
    }

    public String getArrival_end_time() {
        return arrival_end_time;
    }

    public void setArrival_end_time(String arrival_end_time) {
        this.arrival_end_time = arrival_end_time;
    }

    public String getDeparture_station() {
        return departure_station;
    }

    public void setDeparture_station(String departure_station) {
        this.departure_station = departure_station;
    }

    public String getBasic_price() {
        return basic_price;
    }

    public void setBasic_price(String basic_price) {
        this.basic_price = basic_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public List<Station> getStation_list() {
        return station_list;
    }

    public void setStation_list(List<Station> station_list) {
        this.station_list = station_list;
    }

    public List<Step> getStep_list() {
        return step_list;
    }

    public void setStep_list(List<Step> step_list) {
        this.step_list = step_list;
    }

    public String getReal_time() {
        return real_time;
    }

    public void setReal_time(String real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Rewrites the four time fields in place through CarManager.formatTimeString; calling it twice
     * applies the formatting twice.
     */
    public void formatAllTimeString() {
        setDeparture_start_time(CarManager.formatTimeString(getDeparture_start_time()));
        setDeparture_end_time(CarManager.formatTimeString(getDeparture_end_time()));
        setArrival_start_time(CarManager.formatTimeString(getArrival_start_time()));
        setArrival_end_time(CarManager.formatTimeString(getArrival_end_time()));
    }

    @Override
    public BusLineInfo clone() throws CloneNotSupportedException {
        return (BusLineInfo) super.clone();
    }

    @Override
    public String toString() {
        // Yields "departure -> arrival". A missing station prints as null, giving "null -> null"
        // when fromBaiduLineResult got fewer than two stations.
        final StringBuffer sb = new StringBuffer();
        sb.append(getDeparture_station());
        sb.append(" -> ");
        sb.append(getArrival_station());
        return sb.toString();
    }

    /**
     * Builds a Baidu-sourced line from an SDK search result. Only departure_start_time and
     * arrival_start_time are filled, from the result's start and end times; the two end-time
     * fields and max_price stay null.
     */
    public static BusLineInfo fromBaiduLineResult(com.baidu.mapapi.search.busline.BusLineResult result) {
        BusLineInfo busLine = new BusLineInfo();
        busLine.setSourceType(SourceType.Baidu);
        // Null SDK times become empty strings rather than null before formatting.
        busLine.arrival_start_time = result.getEndTime() == null ? "" : result.getEndTime().toString();
        busLine.departure_start_time = result.getStartTime() == null ? "" : result.getStartTime().toString();
        busLine.setBasic_price(String.valueOf(result.getBasePrice()));
        List<com.baidu.mapapi.search.busline.BusLineResult.BusStation> stations = result.getStations();
        if (stations != null) {
            List<Station> galbevioStations = new ArrayList<>();
            for (com.baidu.mapapi.search.busline.BusLineResult.BusStation station : stations) {
                // Only the title and coordinates are copied; idx and stepIndex keep their -1
                // defaults and the stop id fields stay unset.
                Station galbevioStation = new Station();
                galbevioStation.stop_name = station.getTitle();
                galbevioStation.latitude = station.getLocation().latitude;
                galbevioStation.longitude = station.getLocation().longitude;
                galbevioStations.add(galbevioStation);
            }
            busLine.setStation_list(galbevioStations);
        }
        List<com.baidu.mapapi.search.busline.BusLineResult.BusStep> steps = result.getSteps();
        if (steps != null) {
            ArrayList<Step> galbevioSteps = new ArrayList<>();
            for (com.baidu.mapapi.search.busline.BusLineResult.BusStep step : steps) {
                // Steps are flattened: the waypoints of all steps go into one list in order, so
                // two steps with 3 and 4 waypoints produce 7 Step entries.
                for (LatLng ll : step.getWayPoints())
                    galbevioSteps.add(new Step(ll.latitude, ll.longitude));
            }
            busLine.setStep_list(galbevioSteps);
        }
        // Endpoints come from the first and last stations only when there are at least two; with
        // one station or none, both names stay null.
        if (result.getStations() != null && result.getStations().size() >= 2) {
            busLine.setDeparture_station(result.getStations().get(0).getTitle());
            busLine.setArrival_station(result.getStations().get(result.getStations().size() - 1).getTitle());
        }
        busLine.formatAllTimeString();
        return busLine;
    }

    /**
     * Public fields let callers write values directly; the setters only cover latitude and
     * longitude.
     */
    public static class Station implements Locationable, Serializable {

        public String stop_name;
        /**
         * -1 marks an index not yet assigned; fromBaiduLineResult never changes it.
         */
        public int idx = -1;
        public int stepIndex = -1;
        public double latitude;
        public double longitude;
        public String stopid;
        public int distanceToSp;
        public double gps_latitude;
        public double gps_longitude;
        public long stop_id;

        @Override
        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return stop_name;
        }
    }

    public static class Step implements Locationable, Serializable {

        public double latitude;
        public double longitude;

        /**
         * Package-private, so only code in this package, such as fromBaiduLineResult, can create
         * steps directly.
         */
        Step(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * fromBaiduLineResult sets Baidu, while new instances and toBusLineInfo use Galbevio.
     */
    public enum SourceType {Galbevio, Baidu}
}
