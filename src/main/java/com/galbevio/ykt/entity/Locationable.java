/*
 * Contract for objects that report a position as longitude and latitude doubles.
 */
package com.galbevio.ykt.entity;

public interface Locationable {
    double getLongitude();

    double getLatitude();
}
