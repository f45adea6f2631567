/*
 * Wires the chapter list screen: the builder collects a ChapterListPresenterModule and an
 * AppComponent, initialize turns them into a chain of providers, and inject hands the fragment a
 * presenter from that chain. The application and ServiceManager come from the AppComponent through
 * two small adapter providers. Both repositories are built from the ServiceManager, and the
 * presenter factory combines the view, the application and the repositories. Only the presenter
 * provider is wrapped in DoubleCheck, so one component instance creates at most one presenter, and
 * every fragment injected through it shares that presenter.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerChapterListPresenterComponent implements ChapterListPresenterComponent {
  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public Provider<ChapterListContract.View> viewProvider;

  public Provider<ChapterListPresenter> chapterListPresenterProvider;

  private DaggerChapterListPresenterComponent(ChapterListPresenterModule chapterListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(chapterListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final ChapterListPresenterModule chapterListPresenterModuleParam,
      final AppComponent appComponentParam) {
    // Providers are assigned in dependency order: each create call captures the provider objects
    // passed to it, so a provider must be assigned before any line that uses it.
    this.viewProvider = ChapterListPresenterModule_ProvideContractView$app_releaseFactory.create(chapterListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Neither repository provider is wrapped in DoubleCheck here, so they do not cache at this
    // level; both repositories draw from the same ServiceManager provider.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.kownledgeRepositoryProvider = KownledgeRepository_Factory.create(serviceManagerProvider);
    this.chapterListPresenterProvider = DoubleCheck.provider(ChapterListPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider));
  }

  @Override
  public void inject(ChapterListFragment chapterListFragment) {
    injectChapterListFragment(chapterListFragment);
  }

  public final ChapterListFragment injectChapterListFragment(ChapterListFragment instance) {
    // The first get() builds the presenter through the whole chain; later calls on this component,
    // including calls for other fragments, return that same instance.
    ChapterListFragment_MembersInjector.injectMKownledgeListPresenter(instance, chapterListPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public ChapterListPresenterModule chapterListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder chapterListPresenterModule(
        ChapterListPresenterModule chapterListPresenterModule) {
      this.chapterListPresenterModule = Preconditions.checkNotNull(chapterListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ChapterListPresenterComponent build() {
      // Both setters reject null immediately, and build() throws if either setter was never
      // called, naming the missing class in its exception.
      Preconditions.checkBuilderRequirement(chapterListPresenterModule, ChapterListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerChapterListPresenterComponent(chapterListPresenterModule, appComponent);
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Fails as soon as the AppComponent returns a null Application, rather than letting null
      // reach the presenter.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
