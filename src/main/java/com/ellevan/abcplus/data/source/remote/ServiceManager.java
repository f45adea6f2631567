/*
 * Holds eight Retrofit client interfaces received by constructor injection and hands each one out
 * through its getter. It keeps no other state. The fields are final, so each getter returns the
 * instance given at construction every time it is called.
 */
package com.ellevan.abcplus.data.source.remote;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the Retrofit clients of the app's server. ServiceModule builds each client from the
 * app's Retrofit, and the AppComponent keeps one ServiceManager for the whole process.
 */
@Singleton
public class ServiceManager {

    /**
     * Set once in the constructor and never replaced.
     */
    private final CommonClient commonClient;
    private final UserInfoClient userInfoClient;
    private final DynamicClient dynamicClient;
    private final ShopClient shopClient;
    private final KownledgeClient kownledgeClient;
    private final InfoClient infoClient;
    private final ActivitiesClient activitiesClient;
    private final CircleClient circleClient;

    /**
     * The injector supplies each client by its type, but a direct call must pass them in this
     * order.
     */
    @Inject
    public ServiceManager(CommonClient commonClient, UserInfoClient userInfoClient,
                          DynamicClient dynamicClient, ShopClient shopClient,
                          KownledgeClient kownledgeClient, InfoClient infoClient,
                          ActivitiesClient activitiesClient, CircleClient circleClient) {
        this.commonClient = commonClient;
        this.userInfoClient = userInfoClient;
        this.dynamicClient = dynamicClient;
        this.shopClient = shopClient;
        this.kownledgeClient = kownledgeClient;
        this.infoClient = infoClient;
        this.activitiesClient = activitiesClient;
        this.circleClient = circleClient;
    }

    /**
     * Returns the stored instance; neither this getter nor the others create a new client.
     */
    public CommonClient getCommonClient() {
        return commonClient;
    }

    public UserInfoClient getUserInfoClient() {
        return userInfoClient;
    }

    public DynamicClient getDynamicClient() {
        return dynamicClient;
    }

    public ShopClient getShopClient() {
        return shopClient;
    }

    public KownledgeClient getKownledgeClient() {
        return kownledgeClient;
    }

    public InfoClient getInfoClient() {
        return infoClient;
    }

    public ActivitiesClient getActivitiesClient() {
        return activitiesClient;
    }

    public CircleClient getCircleClient() {
        return circleClient;
    }
}
