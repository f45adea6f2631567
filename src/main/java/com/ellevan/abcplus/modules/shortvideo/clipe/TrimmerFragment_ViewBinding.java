/*
 * Binds TrimmerFragment's view fields by looking up ids in the given root view, and nulls them
 * again on unbind. The constructor runs on the UI thread after the layout is inflated. Each lookup
 * throws if the id is absent or the view has another type, naming the field in the message. unbind
 * works only once per binding.
 */
package com.ellevan.abcplus.modules.shortvideo.clipe;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.cydatra.videotrimmerlibrary.VideoTrimmerView;

public class TrimmerFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which marks the bindings as cleared.
   */
  public TrimmerFragment target;

  @UiThread
  public TrimmerFragment_ViewBinding(TrimmerFragment target, View source) {
    this.target = target;

    target.mVideoTrimmerView = Utils.findRequiredViewAsType(source, R.id.trimmer_view, "field 'mVideoTrimmerView'", VideoTrimmerView.class);
    target.mToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'mToolbarRight'", TextView.class);
    // These toolbar ids come from com.fenrerix.video.R, so the inflated layout must use them.
    target.mToolbarLeft = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_left, "field 'mToolbarLeft'", TextView.class);
    target.mToolbarCenter = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_center, "field 'mToolbarCenter'", TextView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.rl_toolbar, "field 'mToolBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrimmerFragment target = this.target;
    // A second unbind call fails here rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTrimmerView = null;
    target.mToolbarRight = null;
    target.mToolbarLeft = null;
    target.mToolbarCenter = null;
    target.mToolBar = null;
  }
}
