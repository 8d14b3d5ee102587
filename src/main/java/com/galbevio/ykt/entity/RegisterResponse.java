/*
 * Registration response with an untyped Object result and nothing else.
 */
package com.galbevio.ykt.entity;

import java.io.Serializable;

public class RegisterResponse extends GalbevioResponse<Object> implements  Serializable{

}
