package com.galbevio.ykt.events;

/**
 * A REST call failed because the network could not be reached. Posted by RestErrorHandler.
 */
public class NetworkErrorEvent {
}
