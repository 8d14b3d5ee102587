/*
 * Verification response with an untyped result; the constants are purpose strings for register,
 * login and password change.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class VerifyResponse extends GalbevioResponse<Object> implements Serializable {
    public static final String PURPOSE_REGISTER = "register";
    public static final String PURPOSE_LOGIN = "login";
    public static final String PURPOSE_CHANGE_PWD = "change_passwd";
}
