/*
 * Binds the views of a SendDynamicFragment. The constructor looks up each view by id under the
 * given root and assigns it to a field of the fragment, and unbind later sets every one of those
 * fields to null. The constructor and unbind must cover the same fields, or a view left assigned
 * stays reachable from the fragment after unbinding.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.goodball.cut.R;

import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.widget.button.CombinationButton;

public class SendDynamicFragment_ViewBinding implements Unbinder {
    public SendDynamicFragment target;

    @UiThread
    public SendDynamicFragment_ViewBinding(SendDynamicFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field if the id is
        // missing under source or the view has another type. This id and tv_add come from
        // cn.goodball.cut.R, while the rest use com.ellevan.abcplus.R.
        target.mRvPhotoList = Utils.findRequiredViewAsType(source, R.id.rv_photo_list, "field 'mRvPhotoList'", RecyclerView.class);
        target.mRvTopicList = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.rv_topic_list, "field 'mRvTopicList'", RecyclerView.class);

        target.mEtDynamicTitle = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.et_dynamic_title, "field 'mEtDynamicTitle'", UserInfoInroduceInputView.class);
        // mVLineTitle and mVLineCircleTop use findRequiredView, so they are bound as plain View
        // with no cast.
        target.mVLineTitle = Utils.findRequiredView(source, com.ellevan.abcplus.R.id.v_line_title, "field 'mVLineTitle'");

        target.mEtDynamicContent = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.et_dynamic_content, "field 'mEtDynamicContent'", UserInfoInroduceInputView.class);

        target.mLlSendDynamic = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.ll_send_dynamic, "field 'mLlSendDynamic'", LinearLayout.class);

        target.mTvAddTopic = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_add_topic, "field 'mTvAddTopic'", CombinationButton.class);

        target.mTvAtUser = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_at_user, "field 'mTvAtUser'", CombinationButton.class);

        target.mTvAddCircle = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'mTvAddCircle'", TextView.class);



        target.mVLineCircleTop = Utils.findRequiredView(source, com.ellevan.abcplus.R.id.v_line_circle_top, "field 'mVLineCircleTop'");


        target.mFlForwardContainer = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.fl_froward_content, "field 'mFlForwardContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets this.target be cleared before the fields are nulled, and a second
        // unbind throws because this.target is already null.
        SendDynamicFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRvPhotoList = null;
        target.mRvTopicList = null;

        target.mEtDynamicTitle = null;
        target.mVLineTitle = null;
        target.mEtDynamicContent = null;

        target.mLlSendDynamic = null;
        target.mTvAddTopic = null;
        target.mTvAtUser = null;

        target.mTvAddCircle = null;

        target.mVLineCircleTop = null;


        target.mFlForwardContainer = null;
    }
}
