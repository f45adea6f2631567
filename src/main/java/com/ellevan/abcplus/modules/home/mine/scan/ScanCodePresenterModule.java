/*
 * Holds the scan screen's view and provides it for injection, so the view given here becomes the
 * presenter's root view.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import dagger.Provides;

@dagger.Module
public class ScanCodePresenterModule {
    public ScanCodeContract.View view;

    public ScanCodePresenterModule(ScanCodeContract.View view) {
        this.view = view;
    }

    @Provides
    public ScanCodeContract.View provideView() {
        return this.view;
    }
}
