/*
 * The view exposes the knowledge id and the chapter it was opened with and accepts a success
 * callback carrying the new chapter; the presenter takes the title, content, cover image and free
 * flag to send.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import com.ellevan.abcplus.data.beans.knowledge.ChapterBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface PublishChapterContract {

    interface View extends IBaseView<Presenter> {

        void sendChapterSuccess(Boolean isSucess, ChapterBean newChapterBean);
        void showWithdrawalsInstructionsPop();
        Long getKownledgeId();
        ChapterBean getChapterBean();

    }

    interface Presenter extends IBasePresenter {

        void sendChapter(String title, String content, String coverImg, Boolean free);

    }

}
