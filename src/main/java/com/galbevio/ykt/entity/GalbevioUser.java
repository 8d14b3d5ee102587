/*
 * Carries only a username, with a getter and a setter.
 */
package com.galbevio.ykt.entity;

public class GalbevioUser {
    String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
