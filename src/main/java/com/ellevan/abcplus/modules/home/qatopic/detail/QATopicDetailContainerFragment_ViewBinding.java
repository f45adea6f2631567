/*
 * Connects QATopicDetailContainerFragment fields to views inside a layout root and clears them
 * again. The constructor looks up twelve views by id and assigns them directly into the fragment.
 * unbind nulls the same twelve fields and can run only once per binding.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.goodball.cut.R;

import com.google.android.material.appbar.AppBarLayout;

public final class QATopicDetailContainerFragment_ViewBinding implements Unbinder {
  public QATopicDetailContainerFragment target;

  @UiThread
  public QATopicDetailContainerFragment_ViewBinding(QATopicDetailContainerFragment target,
      View source) {
    // Kept so that unbind can reach the fragment; it also serves as the flag that the bindings are
    // still active.
    this.target = target;

    // some ids come from the app module's own R class
    target.mIvTopicBg = Utils.findOptionalViewAsType(source, R.id.view_behavior_scale, "field 'mIvTopicBg'", ImageView.class);
    // Optional lookups return null when source lacks the id, so a layout missing one of these
    // views leaves the field null instead of failing; a view that is found is still type-checked.
    target.mTvLargeTitle = Utils.findOptionalViewAsType(source, R.id.tv_large_title, "field 'mTvLargeTitle'", TextView.class);
    target.mTvQaDes = Utils.findOptionalViewAsType(source, com.ellevan.abcplus.R.id.tv_qa_des, "field 'mTvQaDes'", TextView.class);
    target.mTvContentDiscuss = Utils.findOptionalViewAsType(source, com.ellevan.abcplus.R.id.tv_content_discuss, "field 'mTvContentDiscuss'", TextView.class);
    target.mTvQaJoinNum = Utils.findOptionalViewAsType(source, com.ellevan.abcplus.R.id.tv_qa_join_num, "field 'mTvQaJoinNum'", TextView.class);
    target.mTvToolbarCenter = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'mTvToolbarCenter'", TextView.class);
    target.mTvToolbarLeft = Utils.findOptionalViewAsType(source, R.id.iv_back, "field 'mTvToolbarLeft'", ImageView.class);
    target.mTvDiscuss = Utils.findOptionalViewAsType(source, com.ellevan.abcplus.R.id.tv_discuss, "field 'mTvDiscuss'", TextView.class);
    target.mToolbar = Utils.findOptionalViewAsType(source, com.ellevan.abcplus.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findOptionalViewAsType(source, R.id.al_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    // Plain findViewById: the result is cast to the field's type by inference, so a view of
    // another type throws ClassCastException here, while a missing id yields null.
    target.mVToolbarLine = source.findViewById(R.id.v_toolbar_line);
    target.mRlQaDetailCoanter = source.findViewById(R.id.fl_cotainer);
  }

  @Override
  public void unbind() {
    QATopicDetailContainerFragment target = this.target;
    // A second unbind finds target already null and throws, so unbind must be called exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding holds no reference to the fragment afterwards.
    this.target = null;

    target.mIvTopicBg = null;
    target.mTvLargeTitle = null;
    target.mTvQaDes = null;
    target.mTvContentDiscuss = null;
    target.mTvQaJoinNum = null;
    target.mTvToolbarCenter = null;
    target.mTvToolbarLeft = null;
    target.mTvDiscuss = null;
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mVToolbarLine = null;
    target.mRlQaDetailCoanter = null;
  }
}
