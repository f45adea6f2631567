package com.evratix.common.net.intercept;

import com.evratix.common.net.listener.RequestInterceptListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands each request to the app's RequestInterceptListener before it goes, and the reply's text
 * after it is back. The body is read once and given back to the reply unchanged.
 */
public class RequestIntercept implements Interceptor {

    private final RequestInterceptListener mHandler;

    public RequestIntercept(RequestInterceptListener handler) {
        this.mHandler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mHandler != null) {
            request = mHandler.onHttpRequestBefore(chain, request);
        }
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        if (mHandler == null || body == null) {
            return response;
        }
        MediaType contentType = body.contentType();
        byte[] bytes = body.bytes();
        String result = new String(bytes, contentType == null || contentType.charset() == null
                ? StandardCharsets.UTF_8 : contentType.charset());
        Response copy = response.newBuilder().body(ResponseBody.create(bytes, contentType)).build();
        return mHandler.onHttpResponse(result, chain, copy);
    }
}
