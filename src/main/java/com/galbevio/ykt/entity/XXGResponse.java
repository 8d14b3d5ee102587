/*
 * Plain holder for a list of real-time bus entries; cars stays null until it is set.
 */
package com.galbevio.ykt.entity;

import java.util.List;

public class XXGResponse {
    List<RealTimeBus> cars;

    public List<RealTimeBus> getCars() {
        return cars;
    }

    public void setCars(List<RealTimeBus> cars) {
        this.cars = cars;
    }
}
