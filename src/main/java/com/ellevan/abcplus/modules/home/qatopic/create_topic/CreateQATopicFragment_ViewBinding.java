/*
 * Binds the fragment's three views from the inflated layout and clears them again on unbind. The
 * constructor looks up each id and fails if a view is missing or of the wrong type. unbind may run
 * only once, because it clears target and a second call throws IllegalStateException.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;

public class CreateQATopicFragment_ViewBinding implements Unbinder {
  public CreateQATopicFragment target;

  @UiThread
  public CreateQATopicFragment_ViewBinding(CreateQATopicFragment target, View source) {
    this.target = target;

    target.mEtTopicTitle = Utils.findRequiredViewAsType(source, R.id.et_circle_title, "field 'mEtTopicTitle'", UserInfoInroduceInputView.class);
    target.mEtTopicDesc = Utils.findRequiredViewAsType(source, R.id.et_circle_desc, "field 'mEtTopicDesc'", UserInfoInroduceInputView.class);
    target.mChooseTopicCover = Utils.findRequiredViewAsType(source, R.id.tv_choose_topic_cover, "field 'mChooseTopicCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateQATopicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.mEtTopicTitle = null;
    target.mEtTopicDesc = null;
    target.mChooseTopicCover = null;
  }
}
