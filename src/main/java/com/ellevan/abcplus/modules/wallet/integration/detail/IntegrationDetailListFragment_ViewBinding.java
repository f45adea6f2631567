/*
 * Binds the single rule TextView (id tv_rule) of an IntegrationDetailListFragment to mTvRule in
 * the constructor and clears it in unbind.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class IntegrationDetailListFragment_ViewBinding implements Unbinder {
  public IntegrationDetailListFragment target;

  @UiThread
  public IntegrationDetailListFragment_ViewBinding(IntegrationDetailListFragment target,
      View source) {
    this.target = target;

    target.mTvRule = Utils.findRequiredViewAsType(source, R.id.tv_rule, "field 'mTvRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntegrationDetailListFragment target = this.target;
    // Because target is nulled first, a repeated unbind fails here rather than touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRule = null;
  }
}
