/*
 * Binds the views of MineCoinsFragment and clears them again. The constructor looks up each
 * field's view under the given root view and assigns it to the fragment. unbind sets every one of
 * those fields back to null, so the fragment holds no views after teardown. unbind works once; a
 * second call throws IllegalStateException.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrerix.video.R;

/**
 * 我的金币
 */
public class MineCoinsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null to mark the bindings as
     * cleared.
     */
    public MineCoinsFragment target;

    @UiThread
    public MineCoinsFragment_ViewBinding(MineCoinsFragment target, View source) {
        this.target = target;

        // Every id must exist in the layout with the given type, or binding fails at once. The
        // first three ids come from com.fenrerix.video.R and the rest from the app's R, matching the
        // fragment's annotations.
        target.mTvToolbarCenter = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_center, "field 'mTvToolbarCenter'", TextView.class);
        target.mTvToolbarLeft = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_left, "field 'mTvToolbarLeft'", TextView.class);
        target.mIvRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'mIvRefresh'", ImageView.class);
        target.mTvToolbarRight = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_toolbar_right, "field 'mTvToolbarRight'", TextView.class);
        target.mTvAccountUnit = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_account_unit, "field 'mTvAccountUnit'", TextView.class);
        target.mTvMineMoney = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_mine_money, "field 'mTvMineMoney'", TextView.class);
        target.mTvRecharge = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_recharge, "field 'mTvRecharge'", TextView.class);
        target.mTvWithdraw = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_withdraw, "field 'mTvWithdraw'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    /**
     * CallSuper: a subclass that overrides unbind must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        // A local copy lets the fields be cleared after this.target has been nulled.
        MineCoinsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears exactly the nine fields the constructor set, so the fragment keeps no view
        // references.
        target.mTvToolbarCenter = null;
        target.mTvToolbarLeft = null;
        target.mIvRefresh = null;
        target.mTvToolbarRight = null;
        target.mTvAccountUnit = null;
        target.mTvMineMoney = null;
        target.mTvRecharge = null;
        target.mTvWithdraw = null;
        target.mToolbar = null;
    }
}
