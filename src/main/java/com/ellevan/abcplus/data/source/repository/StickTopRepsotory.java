package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

/**
 * Paying to stick content to the top of its list.
 */
public class StickTopRepsotory {

    public DynamicClient dynamicClient;

    @Inject
    public StickTopRepsotory(ServiceManager serviceManager) {
        dynamicClient = serviceManager.getDynamicClient();
    }
}
