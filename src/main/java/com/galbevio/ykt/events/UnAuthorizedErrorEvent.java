package com.galbevio.ykt.events;

/**
 * The server answered a REST call with HTTP 401. Posted by RestErrorHandler.
 */
public class UnAuthorizedErrorEvent {
}
