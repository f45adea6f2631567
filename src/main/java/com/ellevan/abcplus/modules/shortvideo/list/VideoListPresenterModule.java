package com.ellevan.abcplus.modules.shortvideo.list;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the video list fragment to VideoListPresenter as its contract view.
 */
@Module
public class VideoListPresenterModule {
    public VideoListContract.View mView;

    public VideoListPresenterModule(VideoListContract.View view) {
        mView = view;
    }

    @Provides
    public VideoListContract.View provideView() {
        return mView;
    }
}
