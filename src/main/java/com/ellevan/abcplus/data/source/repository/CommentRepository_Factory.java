/*
 * Gives a Dagger component CommentRepository instances. create keeps the ServiceManager provider,
 * and every get() asks it for a manager and hands that to newInstance, which calls the @Inject
 * constructor. The repository reads only the CommonClient from the manager, during construction,
 * so each repository keeps the client it was built with.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new CommentRepository from a newly requested ServiceManager; no instance is kept.
 */
@DaggerGenerated
public final class CommentRepository_Factory implements Factory<CommentRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public CommentRepository_Factory(Provider<ServiceManager> serviceManagerProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public CommentRepository get() {
    return newInstance(serviceManagerProvider.get());
  }

  public static CommentRepository_Factory create(Provider<ServiceManager> serviceManagerProvider) {
    return new CommentRepository_Factory(serviceManagerProvider);
  }

  public static CommentRepository newInstance(ServiceManager serviceManager) {
    return new CommentRepository(serviceManager);
  }
}
