/*
 * Binds the fragment's mLimitScrollerView to the view with id limitScroll inside source. unbind
 * clears that field and drops the target, and calling unbind a second time throws
 * IllegalStateException.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.LimitScrollerView;

public class CircleRankListFragment_ViewBinding implements Unbinder {
  public CircleRankListFragment target;

  @UiThread
  public CircleRankListFragment_ViewBinding(CircleRankListFragment target, View source) {
    this.target = target;

    // The lookup is required, so a missing or wrongly typed limitScroll view fails here.
    target.mLimitScrollerView = Utils.findRequiredViewAsType(source, R.id.limitScroll, "field 'mLimitScrollerView'", LimitScrollerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleRankListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLimitScrollerView = null;
  }
}
