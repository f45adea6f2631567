/*
 * Sends a comment price for a dynamic to the repository and reports loading, errors and success to
 * the view as snack messages.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.DynamicCommentToll;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;

import javax.inject.Inject;

public class DynamicCommentTollPresenter extends AppBasePresenter<DynamicCommentTollContract.View> implements DynamicCommentTollContract.Presenter {

    @Inject
    public BaseDynamicRepository mBaseDynamicRepository;

    @Inject
    public DynamicCommentTollPresenter(DynamicCommentTollContract.View rootView) {
        super(rootView);
    }


    @Override
    public void setDynamicCommentToll(Long dynamicId, int amount) {
        // The loading message appears when the request is subscribed, before any result arrives;
        // the resulting subscription is handed to addSubscrebe.
        addSubscrebe(mBaseDynamicRepository.setDynamicCommentToll(dynamicId, amount).doOnSubscribe(() -> showLoading()).subscribe(new BaseSubscribeForV2<DynamicCommentToll>() {
            @Override
            public void onException(Throwable errorInfo) {
                super.onException(errorInfo);
                // A throwable without a message passes null to the view.
                mRootView.showSnackErrorMessage(errorInfo.getMessage());
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                // The base handler runs first, then the server's message is shown; the error code
                // is not used here.
                super.onFailure(errorMessage, errorCode);
                mRootView.showSnackErrorMessage(errorMessage);
            }

            @Override
            public void onSuccess(DynamicCommentToll data) {
                // The returned data is ignored; only a fixed success text is shown.
                mRootView.showSnackSuccessMessage(mApplication.getString(R.string.dynamic_comment_toll_success));
            }
        }));
    }
    public final void showLoading() {
        mRootView.showSnackLoadingMessage(mApplication.getString(R.string.apply_doing));
    }
}
