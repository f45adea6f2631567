/*
 * Defines the two sides of the create topic screen. The view can turn input on or off and expose
 * the topic being edited, and the presenter creates or edits a topic from a title and a
 * description.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface CreateQATopicContract {

    interface View extends IBaseView<Presenter> {

        /**
         * 创建后是否可以在输入
         */
        void enableInput(boolean enable);

        QATopicListBean getCurrenQATopic();
    }

    interface Presenter extends IBaseTouristPresenter {
        void createOrEditTopic(String QATopicTitle, String QATopicDesc, QATopicListBean data);
    }
}
