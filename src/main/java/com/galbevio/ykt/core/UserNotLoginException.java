package com.galbevio.ykt.core;

/**
 * Thrown when the server reports that the session is gone; unchecked so that UI callbacks can
 * throw it into SafeAsyncTask.onException.
 */
public class UserNotLoginException extends RuntimeException {
}
