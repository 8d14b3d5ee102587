/*
 * Extends ConnectingLine, adding only the three-value TaxiType enum for taxi kinds.
 */
package com.galbevio.ykt.entity;

public class ConnectingLineTaxi extends ConnectingLine {

    public enum TaxiType {DIDI, TAIZHOU_TAXI, SHENZHOU_TAXI}
}
