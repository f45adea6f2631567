/*
 * Binds SearchSomeOneFragment's views from the inflated layout and routes clicks on the cancel and
 * back views to its onClick; unbind undoes both. Every lookup is required, so a missing id in the
 * layout fails during construction instead of leaving a field null.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.goodball.cut.R;

import com.evratix.baseproject.widget.edittext.DeleteEditText;

public class SearchSomeOneFragment_ViewBinding implements Unbinder {
  public SearchSomeOneFragment target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  public View cancelView;

  public View backView;

  @UiThread
  public SearchSomeOneFragment_ViewBinding(final SearchSomeOneFragment target, View source) {
    this.target = target;

    View view;
    target.mFragmentInfoSearchEdittext = Utils.findRequiredViewAsType(source, R.id.fragment_info_search_edittext, "field 'mFragmentInfoSearchEdittext'", DeleteEditText.class);
    target.mFragmentInfoSearchContainer = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.fragment_search_container, "field 'mFragmentInfoSearchContainer'", RelativeLayout.class);
    // One lookup serves both the mTvSearchCancel field and the click listener.
    view = Utils.findRequiredView(source, com.ellevan.abcplus.R.id.fragment_search_cancle, "field 'mTvSearchCancel' and method 'onClick'");
    target.mTvSearchCancel = Utils.castView(view, com.ellevan.abcplus.R.id.fragment_search_cancle, "field 'mTvSearchCancel'", TextView.class);
    cancelView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecommentUser = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.tv_recomment_user, "field 'mRecommentUser'", TextView.class);
    // mLlContainer is kept as a plain View, without a cast to a more specific type.
    target.mLlContainer = Utils.findRequiredView(source, R.id.ll_container, "field 'mLlContainer'");
    // The back view has no field on the fragment; it is looked up only to attach the click
    // listener.
    view = Utils.findRequiredView(source, com.ellevan.abcplus.R.id.fragment_search_back, "method 'onClick'");
    backView = view;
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
    SearchSomeOneFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentInfoSearchEdittext = null;
    target.mFragmentInfoSearchContainer = null;
    target.mTvSearchCancel = null;
    target.mRecommentUser = null;
    target.mLlContainer = null;

    // Listeners are removed so the views no longer hold a reference back to the fragment through
    // the click handlers.
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
