/*
 * Four relative directions; ordinals run from 0 for LEFT to 3 for BACK.
 */
package com.galbevio.ykt.entity;

public enum Direction {
    LEFT,
    FORWARD,
    RIGHT,
    BACK
}
