/*
 * Checks that CommonRequestIntercept adds a map of shared headers to the request it passes on, and
 * that a header the request already carries keeps its own value. The chain is a dynamic proxy that
 * records the request handed to proceed. The test also expects an Accept header of
 * application/json, although the map holds none.
 */
package com.evratix.common.net.intercept;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class CommonRequestInterceptTest {

    /**
     * A chain that answers 200 and keeps the request that went on.
     */
    private static Interceptor.Chain chain(Request request, AtomicReference<Request> sent) {
        // The proxy answers only request() and proceed(). Any other Chain method throws
        // UnsupportedOperationException, so the test fails at once if the interceptor needs more
        // of the chain.
        return (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(),
                new Class[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return request;
                    }
                    if (method.getName().equals("proceed")) {
                        // The request handed to proceed already carries the interceptor's changes,
                        // and the asserts read this recorded copy.
                        sent.set((Request) args[0]);
                        return new Response.Builder().request((Request) args[0]).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK").build();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    public void addsCommonHeadersButKeepsTheRequestsOwn() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", "zh-CN");
        headers.put("Authorization", "Bearer common");
        Request request = new Request.Builder().url("http://127.0.0.1/api/v2/user")
                .header("Authorization", "Bearer own").build();
        AtomicReference<Request> sent = new AtomicReference<>();

        new CommonRequestIntercept(headers).intercept(chain(request, sent));

        assertEquals("zh-CN", sent.get().header("Accept-Language"));
        // Both the map and the request set Authorization, and the request's own value is expected
        // to win.
        assertEquals("Bearer own", sent.get().header("Authorization"));
        assertEquals("application/json", sent.get().header("Accept"));
    }
}
