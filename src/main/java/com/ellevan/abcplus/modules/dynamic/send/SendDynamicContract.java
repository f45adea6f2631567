/*
 * Pairs a View, typed to this contract's Presenter through IBaseView, with a Presenter that
 * extends IBaseTouristPresenter. The View exposes the draft send data, the current topic and
 * updates to the circle list, and the Presenter sends a DynamicDetailBean and queries topics.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBeanV2;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

public interface SendDynamicContract {

    interface View extends IBaseView<Presenter> {

        void packageDynamicStorageDataV2(SendDynamicDataBeanV2 sendDynamicDataBeanV2);

        SendDynamicDataBean getDynamicSendData();

        void sendDynamicComplete(boolean sendSuccess);

        QATopicListBean getCurrentQATopic();

        void initInstructionsPop(String InstructionsUrl);

        /**
         * needSelectFirst lets one method cover both cases, while updateMyCirclesAndChoosedFirst
         * takes no flag.
         */
        void updateMyCircles(List<CircleListBean> circleList, boolean needSelectFirst);

        void updateMyCirclesAndChoosedFirst(List<CircleListBean> circleList);

        boolean needGetCoverFromVideo();
    }

    interface Presenter extends IBaseTouristPresenter {

        void sendDynamicV2(DynamicDetailBean mDynamicBean);

        /**
         * 话题列表
         */
        void getTopicListBean(String topicName, String topic_id, String record_id, Integer limit, Long emotion_id, Long circle_id);

        /**
         * Takes the same filters as getTopicListBean plus isFromCreated; the boxed Integer and
         * Long parameters can be passed as null.
         */
        void getTopicListBeanByCreat(String topicName, String topic_id, String record_id, Integer limit, Long emotion_id, Long circle_id, boolean isFromCreated);
    }


}
