package com.galbevio.ykt.entity;

import java.util.Date;

/**
 * One recorded map action of the user (greenDAO entity). The action is stored by its name.
 */
public class GalbevioUserPoi {

    public enum Action {
        /** Moved back to the user's own location. */
        BAC_USR,
        /** Moved the map. */
        MV_MAP
    }

    Long id;
    Action action;
    double lat;
    double lng;
    String phoneNum;
    Date time;
    String channel;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
