package com.galbevio.ykt.core;

import com.galbevio.ykt.events.NetworkErrorEvent;
import com.galbevio.ykt.events.RestAdapterErrorEvent;
import com.galbevio.ykt.events.UnAuthorizedErrorEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * Announces a failed REST call on the bus, then hands the RetrofitError itself back to Retrofit,
 * so the caller's onException still sees it (and its kind).
 */
public class RestErrorHandler implements ErrorHandler {

    private static final int HTTP_UNAUTHORIZED = 401;

    private final EventBus bus;

    public RestErrorHandler(final EventBus bus) {
        this.bus = bus;
    }

    @Override
    public Throwable handleError(final RetrofitError cause) {
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            bus.post(new NetworkErrorEvent());
        } else if (cause.getResponse() != null && cause.getResponse().getStatus() == HTTP_UNAUTHORIZED) {
            bus.post(new UnAuthorizedErrorEvent());
        } else {
            bus.post(new RestAdapterErrorEvent());
        }
        return cause;
    }
}
