package com.evratix.baseproject.base;

import com.evratix.baseproject.config.ApiConfig;
import com.evratix.common.base.BaseApplication;
import com.evratix.common.dagger.module.AppModule;
import com.evratix.common.dagger.module.HttpClientModule;
import com.evratix.common.dagger.module.ImageModule;
import com.evratix.common.net.listener.RequestInterceptListener;
import com.evratix.rxerrorhandler.listener.ResponseErroListener;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Authenticator;
import okhttp3.Interceptor;

/**
 * The app's base application: the modules of its graph, and the hooks the network setup reads
 * from the app (its gson, extra interceptors, request handler, authenticator and error listener).
 */
public class TSApplication extends BaseApplication {

    public AppModule getAppModule() {
        return new AppModule(this);
    }

    /**
     * The server's client set up from this application's hooks, at ApiConfig.APP_DOMAIN.
     */
    public HttpClientModule getHttpClientModule() {
        return new HttpClientModule(ApiConfig.APP_DOMAIN, getInterceptors(), getHttpHandler(), getAuthenticator(),
                getGson(), getSSLSocketFactory());
    }

    public ImageModule getImageModule() {
        return new ImageModule();
    }

    public Gson getGson() {
        return new Gson();
    }

    public Set<Interceptor> getInterceptors() {
        return Collections.emptySet();
    }

    public RequestInterceptListener getHttpHandler() {
        return null;
    }

    public Authenticator getAuthenticator() {
        return Authenticator.NONE;
    }

    public ResponseErroListener getResponseErroListener() {
        return (context, e) -> e.printStackTrace();
    }

    /**
     * Null: the platform's default socket factory.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
