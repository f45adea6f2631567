/*
 * Wires the views of a RecordFragment by looking each one up by id in the given root view and
 * storing it in the matching field of the fragment. The constructor must run on the UI thread. It
 * fails if any id is absent or a view has the wrong type, since every lookup is required. unbind
 * reverses this by nulling every field and forgetting the fragment, so a binding can be cleared
 * only once.
 */
package com.ellevan.abcplus.modules.shortvideo.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.fenrerix.shortvideo.view.AspectFrameLayout;
import com.fenrerix.shortvideo.view.AsyncRecyclerview;
import com.fenrerix.shortvideo.view.ProgressView;
import com.fenrerix.shortvideo.view.ShutterButton;

public class RecordFragment_ViewBinding implements Unbinder {
    public RecordFragment target;

    @UiThread
    public RecordFragment_ViewBinding(RecordFragment target, View source) {
        this.target = target;

        target.mLayoutAspect = Utils.findRequiredViewAsType(source, R.id.layout_aspect, "field 'mLayoutAspect'", AspectFrameLayout.class);
        target.mBtnTake = Utils.findRequiredViewAsType(source, R.id.btn_take, "field 'mBtnTake'", ShutterButton.class);
        target.mEffectList = Utils.findRequiredViewAsType(source, R.id.effect_list, "field 'mEffectList'", AsyncRecyclerview.class);
        target.mTymTest = Utils.findRequiredViewAsType(source, R.id.tym_test, "field 'mTymTest'", ProgressView.class);
        target.mTvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mTvCountdown'", TextView.class);
        target.mToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'mToolbarRight'", TextView.class);
        // This id comes from the com.fenrerix.video R class, not the app's own R.
        target.mToolbarLeft = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.tv_toolbar_left, "field 'mToolbarLeft'", TextView.class);
        target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'mIvLeft'", ImageView.class);
        target.mIvRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mIvRight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copy to a local so the fields can still be cleared after this.target is set to null
        // below.
        RecordFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the reference before the fields means a second unbind call reaches the
        // exception above instead of touching the fragment again.
        this.target = null;

        target.mLayoutAspect = null;
        target.mBtnTake = null;
        target.mEffectList = null;
        target.mTymTest = null;
        target.mTvCountdown = null;
        target.mToolbarRight = null;
        target.mToolbarLeft = null;
        target.mIvLeft = null;
        target.mIvRight = null;
    }
}
