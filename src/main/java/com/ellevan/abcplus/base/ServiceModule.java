/*
 * Turns each client interface into a working implementation through Retrofit.create, all from the
 * one Retrofit passed in, so every client shares that Retrofit's configuration. @Singleton marks
 * each client as made once per component; in DaggerAppComponent the DoubleCheck providers do that
 * caching.
 */
package com.ellevan.abcplus.base;

import com.ellevan.abcplus.data.source.remote.ActivitiesClient;
import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.InfoClient;
import com.ellevan.abcplus.data.source.remote.KownledgeClient;
import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ShopClient;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;

/**
 * The server's clients, each made by the app's Retrofit (base address ApiConfig.APP_DOMAIN).
 */
@Module
public class ServiceModule {

    /**
     * The providers differ only in the interface class: a new client needs a method like this one,
     * a provider field in DaggerAppComponent and, to be reachable through ServiceManager, a place
     * in its constructor.
     */
    @Singleton
    @Provides
    public CommonClient provideCommonClient(Retrofit retrofit) {
        return retrofit.create(CommonClient.class);
    }

    @Singleton
    @Provides
    public UserInfoClient provideUserInfoClient(Retrofit retrofit) {
        return retrofit.create(UserInfoClient.class);
    }

    @Singleton
    @Provides
    public DynamicClient provideDynamicClient(Retrofit retrofit) {
        return retrofit.create(DynamicClient.class);
    }

    @Singleton
    @Provides
    public ShopClient provideShopClient(Retrofit retrofit) {
        return retrofit.create(ShopClient.class);
    }

    @Singleton
    @Provides
    public KownledgeClient provideKownledgeClient(Retrofit retrofit) {
        return retrofit.create(KownledgeClient.class);
    }

    @Singleton
    @Provides
    public InfoClient provideInfoClient(Retrofit retrofit) {
        return retrofit.create(InfoClient.class);
    }

    @Singleton
    @Provides
    public ActivitiesClient provideActivitiesClient(Retrofit retrofit) {
        return retrofit.create(ActivitiesClient.class);
    }

    @Singleton
    @Provides
    public CircleClient provideCircleClient(Retrofit retrofit) {
        return retrofit.create(CircleClient.class);
    }

    /**
     * QAClient is exposed directly by AppComponent.qaclient(), while the ServiceManager is built
     * from the other eight clients and not from this one.
     */
    @Singleton
    @Provides
    public QAClient provideQAClient(Retrofit retrofit) {
        return retrofit.create(QAClient.class);
    }
}
