/*
 * Pairs the toll-comment view, which supplies a float money value and shows an instructions popup,
 * with a presenter that sends a dynamic id and an integer amount.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface DynamicCommentTollContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IBaseView<Presenter> {

        void initWithdrawalsInstructionsPop();

        float getCommentMoney();
    }

    interface Presenter extends IBasePresenter {
        void setDynamicCommentToll(Long dynamicId, int amount);

    }

}
