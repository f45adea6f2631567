/*
 * ButterKnife binding for GroupManagerFragment: the constructor sets the fragment's switch field
 * and forwards clicks on the change-owner row to its onClick, and unbind reverses both. unbind
 * must be called exactly once, after binding.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class GroupManagerFragment_ViewBinding implements Unbinder {
  public GroupManagerFragment target;

  /**
   * Kept so unbind can detach the listener from the same row view.
   */
  public View changeOwnerView;

  @UiThread
  public GroupManagerFragment_ViewBinding(final GroupManagerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks sc_block_message or the view is not a
    // SwitchCompat. The quoted text is used in that error message.
    target.mScOpen = Utils.findRequiredViewAsType(source, R.id.sc_block_message, "field 'mScOpen'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.ll_change_owner, "method 'onClick'");
    changeOwnerView = view;
    // The debouncing listener ignores repeat taps that arrive before the main thread has handled
    // the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupManagerFragment target = this.target;
    // A second unbind call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScOpen = null;

    // Removing the listener stops the row from keeping the fragment reachable after unbind.
    changeOwnerView.setOnClickListener(null);
    changeOwnerView = null;
  }
}
