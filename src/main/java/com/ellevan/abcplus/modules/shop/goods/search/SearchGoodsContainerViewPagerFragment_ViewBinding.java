/*
 * Binds and releases the mHistoryFrame view of a SearchGoodsContainerViewPagerFragment, on top of
 * the bindings that GoodsContainerViewPagerFragment_ViewBinding sets up. The constructor runs the
 * parent binding first and then looks up the FrameLayout. unbind clears this class's own field
 * before it hands over to the parent's unbind.
 */
package com.ellevan.abcplus.modules.shop.goods.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment_ViewBinding;

public final class SearchGoodsContainerViewPagerFragment_ViewBinding extends GoodsContainerViewPagerFragment_ViewBinding {
  public SearchGoodsContainerViewPagerFragment target2;

  @UiThread
  public SearchGoodsContainerViewPagerFragment_ViewBinding(SearchGoodsContainerViewPagerFragment target2, View source) {
    super(target2, source);

    this.target2 = target2;

    // Looks up R.id.fragment_container inside source as a FrameLayout. The quoted field name is
    // what Utils reports if that view is missing or has another type.
    target2.mHistoryFrame = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mHistoryFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SearchGoodsContainerViewPagerFragment target2 = this.target2;
    // A second unbind call finds target2 already null and throws, so each binding can be released
    // only once.
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.mHistoryFrame = null;

    super.unbind();
  }
}
