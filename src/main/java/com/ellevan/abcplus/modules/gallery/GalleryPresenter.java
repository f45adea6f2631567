/*
 * Presenter for one gallery page, called by GalleryPictureFragment: checkNote decides between
 * loading the picture and a payment warning, and the two payment calls only answer the view.
 */
package com.ellevan.abcplus.modules.gallery;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.evratix.baseproject.base.ImageBean;

/**
 * One picture of the gallery: a free picture loads at once; a paid one (it has a node) stays
 * behind payment, and payment here answers unpaid.
 */
public class GalleryPresenter extends AppBasePresenter<GalleryConstract.View> implements GalleryConstract.Presenter {

    public DynamicDetailBeanGreenDaoImpl mDynamicDetailBeanGreenDao;
    public CommentRepository mCommentRepository;

    public GalleryPresenter(GalleryConstract.View rootView, DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao,
                            CommentRepository commentRepository) {
        super(rootView);
        mDynamicDetailBeanGreenDao = dynamicDetailBeanGreenDao;
        mCommentRepository = commentRepository;
    }

    @Override
    public void checkNote(int imageIndex) {
        ImageBean image = mRootView.getCurrentImageBean();
        if (image == null) {
            return;
        }
        // An empty or null node means a free picture, which loads at normal size; a tourist
        // stopped by handleTouristControl sees nothing further.
        if (TextUtils.isEmpty(image.getNode())) {
            mRootView.reLoadImage(false);
            return;
        }
        if (handleTouristControl()) {
            return;
        }
        // A paid picture is never loaded here; the view only gets a warning snack.
        mRootView.showSnackWarningMessage("该图片需付费查看");
    }

    @Override
    public void payNote(Long paidNodeId, int walletBalance, int pullPayType, boolean showRanking, String paypass) {
        mRootView.showSnackErrorMessage("支付未完成");
    }

    @Override
    public void canclePay() {
        // Cancelling dismisses whatever snack bar the view shows, such as that warning.
        mRootView.dismissSnackBar();
    }
}
