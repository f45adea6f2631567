/*
 * Dagger module that builds the server's OkHttpClient and a Retrofit on top of it. Everything
 * comes from the constructor, and each piece is optional except the base URL. provideClient sets
 * 20-second timeouts and then adds the app's interceptors, RequestIntercept, the authenticator and
 * a TLS socket factory. provideRetrofit builds its own client through provideClient and adds
 * RxJava call adapting and Gson conversion.
 */
package com.evratix.common.dagger.module;

import com.evratix.common.net.intercept.RequestIntercept;
import com.evratix.common.net.listener.RequestInterceptListener;
import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import dagger.Module;
import dagger.Provides;
import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's Retrofit: the base address, the app's interceptors, its request handler (around
 * every request, see RequestIntercept), its authenticator and its Gson.
 */
@Module
public class HttpClientModule {

    /**
     * Used for the connect, read and write timeouts alike.
     */
    public static final int TIME_OUT_SECONDS = 20;

    private final String mBaseUrl;
    private final Set<Interceptor> mInterceptors;
    private final RequestInterceptListener mHandler;
    private final Authenticator mAuthenticator;
    private final Gson mGson;
    private final SSLSocketFactory mSSLSocketFactory;

    public HttpClientModule(String baseUrl, Set<Interceptor> interceptors, RequestInterceptListener handler,
                            Authenticator authenticator, Gson gson, SSLSocketFactory sslSocketFactory) {
        this.mBaseUrl = baseUrl;
        this.mInterceptors = interceptors;
        this.mHandler = handler;
        this.mAuthenticator = authenticator;
        this.mGson = gson;
        this.mSSLSocketFactory = sslSocketFactory;
    }

    @Provides
    public OkHttpClient provideClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS);
        if (mInterceptors != null) {
            // Added in the Set's iteration order and before RequestIntercept. RequestIntercept
            // therefore sees requests after these interceptors have changed them, and sees
            // responses before they do.
            for (Interceptor interceptor : mInterceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // RequestIntercept is added only when a handler is given, even though RequestIntercept
        // itself also checks for null.
        if (mHandler != null) {
            builder.addInterceptor(new RequestIntercept(mHandler));
        }
        if (mAuthenticator != null) {
            builder.authenticator(mAuthenticator);
        }
        if (mSSLSocketFactory != null) {
            // OkHttp needs a trust manager to go with a custom socket factory; the platform's
            // default one is used here.
            builder.sslSocketFactory(mSSLSocketFactory, defaultTrustManager());
        }
        return builder.build();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // trust manager it returns is taken as the X509 one.
            factory.init((java.security.KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (java.security.GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one, so a failure shows up when the
            // client is built.
            throw new IllegalStateException(e);
        }
    }

    @Provides
    public Retrofit provideRetrofit() {
        // Retrofit rejects a base URL that does not end in "/". Each call also makes a new
        // OkHttpClient through provideClient instead of reusing a provided one.
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(provideClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(mGson == null ? new Gson() : mGson))
                .build();
    }
}
