/*
 * Wraps a response body so that reading it reports download progress to a listener registered
 * under the request's url. Callers register with addListener before the request and drop it with
 * removeListener. After the network call, intercept looks the url up; when a listener and a body
 * exist, it swaps in a body whose source counts bytes as the client reads them.
 */
package com.evratix.baseproject.impl.imageloader.glide.progress1;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Tells a listener registered for a url how much of that url's download has arrived (percent),
 * for the image client it is added to.
 */
public class ProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    /**
     * Shared by every interceptor instance and keyed by the exact url string, so a second
     * addListener for the same url replaces the first.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENERS.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ProgressListener listener = LISTENERS.get(chain.request().url().toString());
        // With no listener or no body the response passes through untouched.
        if (listener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
    }

    private static final class ProgressBody extends ResponseBody {
        private final ResponseBody mBody;
        private final BufferedSource mSource;

        ProgressBody(ResponseBody body, ProgressListener listener) {
            this.mBody = body;
            final long total = body.contentLength();
            this.mSource = Okio.buffer(new ForwardingSource(body.source()) {
                long read;
                int lastPercent = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    if (count > 0) {
                        read += count;
                    }
                    // With a known length the percent is bytes read over total, e.g. 500 of 2000
                    // gives 25; with an unknown length (0 or -1) it stays 0 and becomes 100 at end
                    // of stream.
                    int percent = total <= 0 ? (count == -1 ? 100 : 0) : (int) (100 * read / total);
                    // Reports only changes, so many small reads within the same percent call the
                    // listener once.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                    return count;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mSource;
        }
    }
}
