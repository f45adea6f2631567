/*
 * Checks the title and description, then sends a create or update request through the repository
 * and turns the outcome into snackbar messages on the view. A null topic means create; otherwise
 * the topic is updated by its id. Input is turned off before the request and turned back on after
 * it ends. The subscription is handed to addSubscription.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.qatopic.QATopicCreatRequestBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;

import javax.inject.Inject;

import rx.Subscription;

public class CreateQATopicPresenter extends AppBasePresenter<CreateQATopicContract.View>
        implements CreateQATopicContract.Presenter {
    @Inject
    public CreateQATopicPresenter(CreateQATopicContract.View rootView) {
        super(rootView);
    }

    @Override
    public void createOrEditTopic(String QATopicTitle, String QATopicDesc, QATopicListBean data) {
        // An empty or null title stops here with an error snackbar, before input is disabled or
        // any request is made. The description check below works the same way.
        if (TextUtils.isEmpty(QATopicTitle)) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.plz_input_title));
            return;
        }
        if (TextUtils.isEmpty(QATopicDesc)) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.plz_input_des));
            return;
        }

        // Input is disabled here and re-enabled by doAfterTerminate, which runs after the request
        // completes or errors, so the inputs do not stay locked.
        mRootView.enableInput(false);
        QATopicCreatRequestBean QATopicCreatRequestBean = new QATopicCreatRequestBean(QATopicTitle, QATopicDesc);
        Subscription pSub;
        if (null == data) {
            // The loading snackbar appears when the request is subscribed to. The success snackbar
            // shown later is the one whose timeout lets the fragment finish.
            pSub = mBaseDynamicRepository.creatQATopic(QATopicCreatRequestBean)
                    .doOnSubscribe(this::showCreatingProgress)
                    .doAfterTerminate(this::enableInputAfterCreate)
                    .subscribe(new BaseSubscribeForV2<Object>() {
                        @Override
                        public void onException(Throwable throwable) {
                            super.onException(throwable);
                            // An exception shows a fixed network error string, while onFailure
                            // shows the message it receives.
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            super.onFailure(message, code);
                            mRootView.showSnackErrorMessage(message);
                        }

                        @Override
                        public void onSuccess(Object baseEntityData) {
                            mRootView.showSnackSuccessMessage(mContext.getString(R.string.create_qa_topic_success));
                        }
                    });
        } else {
            // Updates the topic by its id, using the same request body that create uses.
            pSub = mBaseDynamicRepository.updateQATopic(data.getId(), QATopicCreatRequestBean)
                    .doOnSubscribe(this::showModifyingProgress)
                    .doAfterTerminate(this::enableInputAfterEdit)
                    .subscribe(new BaseSubscribeForV2<Object>() {
                        @Override
                        public void onException(Throwable throwable) {
                            super.onException(throwable);
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work));
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            super.onFailure(message, code);
                            mRootView.showSnackErrorMessage(message);
                        }

                        @Override
                        public void onSuccess(Object baseEntityData) {
                            // Writes the new values into the view's current topic so the fragment
                            // can return the edited object. This branch runs only when data is
                            // non-null, and the fragment passes data from the same field that
                            // getCurrenQATopic returns.
                            mRootView.getCurrenQATopic().setTitle(QATopicTitle);
                            mRootView.getCurrenQATopic().setDescription(QATopicDesc);
                            mRootView.showSnackSuccessMessage(mContext.getString(R.string.change_success));
                        }
                    });
        }
        addSubscribe(pSub);
    }

    public final void showCreatingProgress() {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.create_circle_doing));
    }

    public final void enableInputAfterCreate() {
        mRootView.enableInput(true);
    }

    public final void showModifyingProgress() {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.modify_circle_doing));
    }

    public final void enableInputAfterEdit() {
        mRootView.enableInput(true);
    }

}
