/*
 * Presents the scan screen; it only passes its view to the base presenter and adds no logic of its
 * own.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

@FragmentScoped
public class ScanCodePresenter extends AppBasePresenter<ScanCodeContract.View>
        implements ScanCodeContract.Presenter {
    @Inject
    public ScanCodePresenter(ScanCodeContract.View rootView) {
        super(rootView);
    }
}
