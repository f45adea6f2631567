/*
 * Checks both hooks RequestIntercept calls around one exchange. The listener's onHttpRequestBefore
 * may replace the request that goes to proceed, and onHttpResponse receives the reply body as a
 * string. An OkHttp ResponseBody can be read only once, so the last assert also requires that the
 * response returned to the caller still has a readable body with the same text.
 */
package com.evratix.common.net.intercept;

import static org.junit.Assert.assertEquals;

import com.evratix.common.net.listener.RequestInterceptListener;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class RequestInterceptTest {

    @Test
    public void handlerRewritesTheRequestAndReadsTheReplyWhichStaysReadable() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        AtomicReference<String> seenBody = new AtomicReference<>();
        Request original = new Request.Builder().url("http://127.0.0.1/api/v2/user").build();
        // This is the same proxy shape as in the header test: request() gives the original,
        // proceed records its argument and answers 200 with a fixed JSON body, and any other
        // method throws.
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(),
                new Class[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return original;
                    }
                    if (method.getName().equals("proceed")) {
                        sent.set((Request) args[0]);
                        return new Response.Builder().request((Request) args[0]).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create("{\"code\":0,\"message\":\"好\"}", MediaType.parse("application/json; charset=utf-8")))
                                .build();
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        RequestInterceptListener handler = new RequestInterceptListener() {
            @Override
            public Request onHttpRequestBefore(Interceptor.Chain chain, Request request) {
                // newBuilder works on a copy, so only the request sent on carries the token; the
                // original is left unchanged.
                return request.newBuilder().header("Authorization", "Bearer t1").build();
            }

            @Override
            public Response onHttpResponse(String result, Interceptor.Chain chain, Response response) {
                seenBody.set(result);
                return response;
            }
        };

        Response response = new RequestIntercept(handler).intercept(chain);

        assertEquals("Bearer t1", sent.get().header("Authorization"));
        assertEquals("{\"code\":0,\"message\":\"好\"}", seenBody.get());
        // string() reads the body to its end. Passing here means the body handed back to the
        // caller was not the one already consumed to build the listener's string.
        assertEquals(seenBody.get(), response.body().string());
    }
}
