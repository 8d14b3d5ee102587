/*
 * Login response whose result is left untyped as Object.
 */
package com.galbevio.ykt.entity;

public class LoginResponse extends GalbevioResponse<Object> {
}
