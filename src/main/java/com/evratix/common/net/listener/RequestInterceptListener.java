package com.evratix.common.net.listener;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's hook around each request: it may rewrite the request before it goes and read the
 * reply's body once it is back.
 */
public interface RequestInterceptListener {

    Request onHttpRequestBefore(Interceptor.Chain chain, Request request);

    Response onHttpResponse(String result, Interceptor.Chain chain, Response response);
}
