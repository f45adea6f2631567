/*
 * Binds the seven view fields of a CommentFragment to child views of a source view, then clears
 * them on unbind. Each field is looked up by id with Utils.findRequiredViewAsType, which throws if
 * the view is absent or of another type. The target reference also serves as a released flag, so
 * unbind works only once.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class CommentFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  public CommentFragment target;

  @UiThread
  public CommentFragment_ViewBinding(CommentFragment target, View source) {
    this.target = target;

    // The quoted field name is what the lookup reports in its error if the id is missing from the
    // layout.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.id_comment, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mIvCancle = Utils.findRequiredViewAsType(source, R.id.iv_cancle, "field 'mIvCancle'", ImageView.class);
    target.mTvCommentCount = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_title, "field 'mTvCommentCount'", TextView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_comment, "field 'mTvComment'", TextView.class);
    target.mIvZan = Utils.findRequiredViewAsType(source, R.id.iv_zan, "field 'mIvZan'", ImageView.class);
    target.mIvShare = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.iv_share, "field 'mIvShare'", ImageView.class);
    target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mIvCancle = null;
    target.mTvCommentCount = null;
    target.mTvComment = null;
    target.mIvZan = null;
    target.mIvShare = null;
    target.mFlContainer = null;
  }
}
