/*
 * Dagger module that provides the single Application passed to its constructor, so graph members
 * such as presenters can receive it.
 */
package com.evratix.common.dagger.module;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

/**
 * Gives the graph the application.
 */
@Module
public class AppModule {

    private final Application mApplication;

    public AppModule(Application application) {
        this.mApplication = application;
    }

    @Provides
    public Application provideApplication() {
        return mApplication;
    }
}
