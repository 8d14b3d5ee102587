/*
 * Adds nothing to ConnectingLineTaxi; instances differ only by their class.
 */
package com.galbevio.ykt.entity;

public class ConnectingLineTaizhouTaxi extends ConnectingLineTaxi {
}
