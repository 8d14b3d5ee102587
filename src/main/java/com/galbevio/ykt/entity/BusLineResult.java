/*
 * Server payload for a bus line whose per-direction stops, routes and real-time text sit in maps
 * keyed by the direction number as a string. toBusLineInfo picks one direction and merges it into
 * a copy of the shared info.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BusLineResult implements Serializable {

	BusLineInfo info;
    HashMap<String,List<BusLineInfo.Station>> station_list;
    String name;
    HashMap<String,List<BusLineInfo.Step>> route_list;
    HashMap<String,String> real_time;
    String type;
    long id;
    String error;

    public BusLineInfo getInfo() {
        return info;
    }

    public void setInfo(BusLineInfo info) {
        this.info = info;
    }

    public HashMap<String, List<BusLineInfo.Station>> getStation_list() {
        return station_list;
    }

    public void setStation_list(HashMap<String, List<BusLineInfo.Station>> station_list) {
        this.station_list = station_list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, List<BusLineInfo.Step>> getRoute_list() {
        return route_list;
    }

    public void setRoute_list(HashMap<String, List<BusLineInfo.Step>> route_list) {
        this.route_list = route_list;
    }

    public HashMap<String, String> getReal_time() {
        return real_time;
    }

    public void setReal_time(HashMap<String, String> real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Converts the direction to its map key, so 1 becomes "1". It then copies the matching stop
     * list, route and real-time string into a shallow clone of info, leaving the stored info
     * untouched. A key absent from a map leaves that field null. A null info or map throws
     * NullPointerException, which is not caught here. Only CloneNotSupportedException is caught,
     * after which null is returned.
     */
    public BusLineInfo toBusLineInfo(int direction){
    	String directionStr = String.valueOf(direction);
    	BusLineInfo info = null;
    	try {
			info = getInfo().clone();
			info.setSourceType(BusLineInfo.SourceType.Galbevio);
			info.setStation_list(getStation_list().get(directionStr));
			info.setStep_list(getRoute_list().get(directionStr));
			info.setId(String.valueOf(getId()));
			info.setReal_time(getReal_time().get(directionStr));
			info.setType(getType());
			info.formatAllTimeString();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
    	
    	return info;
    }
}
