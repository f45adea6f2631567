/*
 * OkHttp interceptor that fills in headers before each request goes out, without overriding any
 * header the request already sets. Accept defaults to application/json, then each entry of the
 * given map is added only when the request has no header of that name and the value is not null.
 */
package com.evratix.common.net.intercept;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's common headers to every request; a header the request already sets is kept.
 */
public class CommonRequestIntercept implements Interceptor {

    private final Map<String, String> mHeaders;

    public CommonRequestIntercept(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Only when the request sets no Accept header; a caller's own Accept is kept.
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json");
        }
        // With a null map, only the Accept default is applied.
        if (mHeaders != null) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                if (request.header(entry.getKey()) == null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return chain.proceed(builder.build());
    }
}
