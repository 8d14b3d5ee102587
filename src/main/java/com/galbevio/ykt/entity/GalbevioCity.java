package com.galbevio.ykt.entity;

/**
 * A city the app serves (greenDAO entity). The id is the city's administrative code, e.g. 331000.
 */
public class GalbevioCity {

    Long id;
    String name;
    double latitude;
    double longitude;

    public GalbevioCity() {
    }

    public GalbevioCity(Long id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Trims the name before the city is stored, so lookups by the geocoder's name match.
     */
    public void format() {
        if (name != null) {
            name = name.trim();
        }
    }
}
