/*
 * Describes the typed result of a city header response. HeaderResult holds the city's id, name,
 * pinyin, location list and transit availability, plus a raw configuration map and a RealTimeHead.
 * RealTimeHead holds a string map, expiration and update-time strings, and a map from names to
 * ApiDefine entries, each with an api, an address and a list of key-value parameters. Gson matches
 * most fields to payload keys by their Java names.
 */
package com.galbevio.ykt.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HeaderResponse extends GalbevioResponse<HeaderResponse.HeaderResult> implements
        Serializable {

    public static class HeaderResult {
        long city_id;
        String pinyin;
        List<Double> location;
        String city_name;
        int transit_availability;

        RealTimeHead real_time;

        /**
         * Raw HashMap: the values keep whatever types the parser produced, so callers must cast
         * them.
         */
        HashMap configuration;

        public HashMap getConfiguration() {
            return configuration;
        }

        public void setConfiguration(HashMap configuration) {
            this.configuration = configuration;
        }

        public long getCity_id() {
            return city_id;
        }

        public void setCity_id(long city_id) {
            this.city_id = city_id;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public List<Double> getLocation() {
            return location;
        }

        public void setLocation(List<Double> location) {
            this.location = location;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public int getTransit_availability() {
            return transit_availability;
        }

        public void setTransit_availability(int transit_availability) {
            this.transit_availability = transit_availability;
        }

        public RealTimeHead getReal_time() {
            return real_time;
        }

        public void setReal_time(RealTimeHead real_time) {
            this.real_time = real_time;
        }

    }

    public static class RealTimeHead {
        HashMap<String, String> active_api;
        String expiration;
        HashMap<String, ApiDefine> url;

        public HashMap<String, String> getActive_api() {
            return active_api;
        }

        public void setActive_api(HashMap<String, String> active_api) {
            this.active_api = active_api;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public HashMap<String, ApiDefine> getUrl() {
            return url;
        }

        public void setUrl(HashMap<String, ApiDefine> url) {
            this.url = url;
        }

        /**
         * Gson reads this field from the hyphenated key "update-time", which no Java field name
         * can match. Declaring it after the accessors doesn't affect parsing.
         */
        @SerializedName("update-time")
        String update_time;
    }

    /**
     * ApiDefine and KeyValueEntry have no accessors, so their package-private fields can be read
     * only from this package or by reflection-based parsing.
     */
    public static class ApiDefine {
        String api;
        String address;
        List<KeyValueEntry> parameters;
    }

    public static class KeyValueEntry {
        String key;
        String value;
    }

}
