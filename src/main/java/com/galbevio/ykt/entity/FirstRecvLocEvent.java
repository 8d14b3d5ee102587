/*
 * Empty marker class: an instance carries no data, only its type.
 */
package com.galbevio.ykt.entity;

public class FirstRecvLocEvent {
}
