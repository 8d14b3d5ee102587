/*
 * Holds the status, description and typed result of an API reply; the constants name status 0 as
 * success and 401 as a logged-out user.
 */
package com.galbevio.ykt.entity;

/**
 * Every app API answers {"status": int, "description": string, "result": T}.
 */
public class GalbevioResponse<T> {
    public static final int STATUS_OK = 0;
    public static final int STATUS_USER_LOGGED_OUT = 401;

    int status;
    String description;
    T result;

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
