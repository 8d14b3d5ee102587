/*
 * States of a load: not started, in progress, finished, or failed.
 */
package com.galbevio.ykt.entity;

public enum LoadingStatus {
    NOT_START, LOADING, LOADED, LOAD_FAILED
}
