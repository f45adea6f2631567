package com.ellevan.abcplus.modules.wallet.sticktop;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Paying coins to pin a dynamic, or a comment of it, on top.
 */
public interface StickTopContract {

    interface View extends IBaseView<Presenter> {
        /** The dynamic pinned, or whose comment is pinned. */
        long getSourceId();

        /** The comment pinned; null pins the dynamic itself. */
        Long getCommentId();

        void stickTopSuccess();
    }

    interface Presenter extends IBaseTouristPresenter {
        /** Pins for days days at amount coins a day; refused past the coins the user holds. */
        void stickTop(long amount, int days);

        /** The coins the user holds. */
        long getBalance();
    }
}
