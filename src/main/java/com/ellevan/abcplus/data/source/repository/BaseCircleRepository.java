package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

/**
 * Circles over the CircleClient, for the screens that show a user's circles.
 */
public class BaseCircleRepository {

    public CircleClient circleClient;

    @Inject
    public BaseCircleRepository(ServiceManager serviceManager) {
        circleClient = serviceManager.getCircleClient();
    }
}
