package com.galbevio.ykt.events;

/**
 * A REST call failed for any other reason (HTTP error, conversion, unexpected). Posted by RestErrorHandler.
 */
public class RestAdapterErrorEvent {
}
