/*
 * Validates the chapter form, builds a published SendChapterBean for the view's knowledge item,
 * and sends it. It is sent as a new chapter when the view has none being edited, and as an update
 * of that chapter otherwise. Each outcome goes back to the view through sendChapterSuccess, with
 * an error message shown first on failure.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean;
import com.ellevan.abcplus.data.beans.knowledge.SendChapterBean;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;

import javax.inject.Inject;

/**
 * Sends a new chapter of the view's knowledge item, or saves the chapter being edited. Free
 * content is readable by all; the rest only by buyers.
 */
public class PublishChapterPresenter extends AppBasePresenter<PublishChapterContract.View> implements PublishChapterContract.Presenter {

    /**
     * Set by field injection after the constructor runs, so it can't be used in the constructor.
     */
    @Inject
    public KownledgeRepository kownledgeRepository;

    @Inject
    public PublishChapterPresenter(PublishChapterContract.View rootView) {
        super(rootView);
    }

    @Override
    public void sendChapter(String title, String content, String coverImg, Boolean free) {
        // An empty title or content stops here with a message and sends nothing.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            mRootView.showSnackErrorMessage("请输入章节标题和内容");
            return;
        }
        SendChapterBean bean = new SendChapterBean();
        bean.setKnowledge_id(mRootView.getKownledgeId());
        bean.setTitle(title);
        // The content goes to exactly one field: free when the flag is true, paid otherwise,
        // including when the flag is null.
        if (Boolean.TRUE.equals(free)) {
            bean.setFree_content(content);
        } else {
            bean.setPaid_content(content);
        }
        bean.setPublished(true);
        ChapterBean editing = mRootView.getChapterBean();
        mRootView.showSnackLoadingMessage("发布中...");
        // The edited chapter's id is sent as text in the update call.
        addSubscribe((editing == null ? kownledgeRepository.addChapter(bean)
                : kownledgeRepository.updateChapter(String.valueOf(editing.getId()), bean))
                .subscribe(new BaseSubscribeForV2<ChapterBean>() {
                    @Override
                    public void onSuccess(ChapterBean data) {
                        mRootView.sendChapterSuccess(true, data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        // Both error paths report false with no chapter, so the view stays open
                        // for another try.
                        mRootView.showSnackErrorMessage(message);
                        mRootView.sendChapterSuccess(false, null);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        mRootView.showSnackErrorMessage(throwable.getMessage());
                        mRootView.sendChapterSuccess(false, null);
                    }
                }));
    }
}
