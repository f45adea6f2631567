/*
 * Sets MineFragment.mMinePresenter from a MinePresenter provider; injectMembers fetches one
 * presenter per call, while DaggerMinePresenterComponent calls the static setter directly with its
 * own DoubleCheck-cached presenter.
 */
package com.ellevan.abcplus.modules.home.mine;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MineFragment_MembersInjector implements MembersInjector<MineFragment> {
    public final Provider<MinePresenter> presenterProvider;

    public MineFragment_MembersInjector(Provider<MinePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<MineFragment> create(
            Provider<MinePresenter> presenterProvider) {
        return new MineFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineFragment instance) {
        injectMinePresenter(instance, presenterProvider.get());
    }

    /**
     * Names the field written below; the field must stay visible to this package, and a rename
     * must change this string too.
     */
    @InjectedFieldSignature("com.ellevan.abcplus.modules.home.mine.MineFragment.mMinePresenter")
    public static void injectMinePresenter(MineFragment instance, MinePresenter mMinePresenter) {
        instance.mMinePresenter = mMinePresenter;
    }
}
