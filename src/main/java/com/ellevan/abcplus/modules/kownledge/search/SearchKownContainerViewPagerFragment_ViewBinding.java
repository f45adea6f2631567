/*
 * Binds and releases the mHistoryFrame view of a SearchKownContainerViewPagerFragment: the
 * constructor looks up the history container as a FrameLayout, unbind clears it once.
 */
package com.ellevan.abcplus.modules.kownledge.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class SearchKownContainerViewPagerFragment_ViewBinding implements Unbinder {
  public SearchKownContainerViewPagerFragment target;

  @UiThread
  public SearchKownContainerViewPagerFragment_ViewBinding(SearchKownContainerViewPagerFragment target, View source) {
    this.target = target;

    target.mHistoryFrame = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mHistoryFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchKownContainerViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHistoryFrame = null;
  }
}
