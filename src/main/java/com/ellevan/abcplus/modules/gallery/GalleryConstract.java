/*
 * Contract between the gallery view and its presenter. The view reports its current image and
 * reloads on a flag. The presenter checks, pays for or cancels payment of notes.
 */
package com.ellevan.abcplus.modules.gallery;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.common.mvp.i.IBaseView;

public interface GalleryConstract {
    interface View extends IBaseView<Presenter> {

        ImageBean getCurrentImageBean();

        void reLoadImage(boolean loadOrignel);
    }

    interface Presenter extends IBaseTouristPresenter {

        void checkNote(int imageIndex);

        void payNote(Long paidNodeId, int walletBalance, int pullPayType, boolean showRanking, String paypass);

        void canclePay();
    }
}
