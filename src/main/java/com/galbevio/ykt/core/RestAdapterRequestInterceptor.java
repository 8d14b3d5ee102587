/*
 * Adds a User-Agent header, taken from the provider's precomputed string, to each request the
 * Retrofit adapter sends.
 */
package com.galbevio.ykt.core;

import retrofit.RequestInterceptor;

public class RestAdapterRequestInterceptor implements RequestInterceptor {

    private final UserAgentProvider userAgentProvider;

    public RestAdapterRequestInterceptor(final UserAgentProvider userAgentProvider) {
        this.userAgentProvider = userAgentProvider;
    }

    @Override
    public void intercept(final RequestFacade request) {
        request.addHeader("User-Agent", userAgentProvider.get());
    }
}
