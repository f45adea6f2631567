/*
 * Butter Knife binding for `MainFragment`. The constructor looks up seven views in the source
 * layout and assigns them to the fragment's fields. `unbind` then nulls those same fields and the
 * stored target. The constructor must run first, and `unbind` can succeed only once per binding.
 */
package com.ellevan.abcplus.modules.home.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.UserAvatarView;

public class MainFragment_ViewBinding implements Unbinder {
    public MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        // `findRequiredView` throws when the id is not found in `source`. The quoted field name is
        // used in that error message. The typed variants below also cast to the given class.
        target.mStatusBarPlaceholder = Utils.findRequiredView(source, R.id.v_status_bar_placeholder, "field 'mStatusBarPlaceholder'");
        target.mRvTopClassify = Utils.findRequiredViewAsType(source, R.id.rv_home_top_classify, "field 'mRvTopClassify'", RecyclerView.class);
        target.mMainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mMainToolbar'", Toolbar.class);
        target.mLlMainCoanter = Utils.findRequiredViewAsType(source, R.id.ll_main_contiaenr, "field 'mLlMainCoanter'", LinearLayout.class);
        target.mTopRightIcon = Utils.findRequiredViewAsType(source, R.id.iv_bell, "field 'mTopRightIcon'", ImageView.class);
        target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", UserAvatarView.class);
        target.mTvGreetingTitle = Utils.findRequiredViewAsType(source, R.id.tv_greeting_title, "field 'mTvGreetingTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        // `target` is nulled on the first call, so a second `unbind` reaches this check and
        // throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling each bound field drops the fragment's references to the views after unbinding.
        target.mStatusBarPlaceholder = null;
        target.mRvTopClassify = null;
        target.mMainToolbar = null;
        target.mLlMainCoanter = null;
        target.mTopRightIcon = null;
        target.mIvAvatar = null;
        target.mTvGreetingTitle = null;
    }
}
