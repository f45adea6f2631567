/*
 * Declares what the singleton graph exposes: three getters other components can read, and four
 * inject methods that fill the members of the application, the background task handler and two
 * shop fragments. Its modules supply the Application, the HTTP stack, images and the server
 * clients.
 */
package com.ellevan.abcplus.base;

import android.app.Application;

import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment;
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler;
import com.evratix.common.dagger.module.AppModule;
import com.evratix.common.dagger.module.HttpClientModule;
import com.evratix.common.dagger.module.ImageModule;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's graph: the Application, the server's clients and the ServiceManager that hands them
 * out. The screens' components depend on it.
 */
@Singleton
@Component(modules = {AppModule.class, HttpClientModule.class, ImageModule.class, ServiceModule.class})
public interface AppComponent {

    Application Application();

    ServiceManager serviceManager();

    QAClient qaclient();

    // In DaggerAppComponent this sets the application's systemRepository and userInfoRepository
    // fields.
    void inject(AppApplication application);

    void inject(BackgroundTaskHandler backgroundTaskHandler);

    void inject(GoodsContainerViewPagerFragment fragment);

    void inject(GoodsDetailFragment fragment);
}
