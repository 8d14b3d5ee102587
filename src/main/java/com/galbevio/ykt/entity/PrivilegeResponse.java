/*
 * Privilege response with an untyped result and one named status constant, STATUS_NOT_VALID.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class PrivilegeResponse extends GalbevioResponse<Object> implements Serializable {
    public static final int STATUS_NOT_VALID = 5004;
}
