/*
 * Contract for objects that expose an integer score used in comparisons.
 */
package com.galbevio.ykt.entity;

public interface Scoreable {
    int getCompareScore();
}
