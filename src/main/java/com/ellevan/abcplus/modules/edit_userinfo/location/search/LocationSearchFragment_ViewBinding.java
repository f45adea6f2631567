/*
 * Binds the search fragment's views by id and routes clicks on the back image and the cancel text
 * to the fragment's single onClick(View), so onClick has to tell them apart by the view's id.
 * Every view is looked up as required, so a layout missing one of these ids, or holding the wrong
 * view type, throws when the binding is created, with a message naming the field. unbind clears
 * the fields and both listeners and can run only once; a second call throws IllegalStateException.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.edittext.DeleteEditText;

public class LocationSearchFragment_ViewBinding implements Unbinder {
    public LocationSearchFragment target;

    /**
     * Kept only so unbind can detach the click listeners from these two views.
     */
    public View backView;
    public View cancelView;

    @UiThread
    public LocationSearchFragment_ViewBinding(final LocationSearchFragment target, View source) {
        this.target = target;

        View view;
        // The description string is what goes into the exception if the id is not found in the
        // layout.
        view = Utils.findRequiredView(source, R.id.fragment_search_back, "field 'mFragmentInfoSearchBack' and method 'onClick'");
        target.mFragmentInfoSearchBack = Utils.castView(view, R.id.fragment_search_back, "field 'mFragmentInfoSearchBack'", ImageView.class);
        backView = view;
        // The debouncing listener drops rapid repeat clicks, so one double tap does not call
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mFragmentInfoSearchEdittext = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.fragment_info_search_edittext, "field 'mFragmentInfoSearchEdittext'", DeleteEditText.class);
        view = Utils.findRequiredView(source, R.id.fragment_search_cancle, "field 'mFragmentInfoSearchCancle' and method 'onClick'");
        target.mFragmentInfoSearchCancle = Utils.castView(view, R.id.fragment_search_cancle, "field 'mFragmentInfoSearchCancle'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mFragmentInfoSearchContainer = Utils.findRequiredViewAsType(source, R.id.fragment_search_container, "field 'mFragmentInfoSearchContainer'", RelativeLayout.class);
        target.mTvListTitle = Utils.findRequiredViewAsType(source, R.id.tv_recomment_user, "field 'mTvListTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationSearchFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call fail the null check above.
        this.target = null;

        target.mFragmentInfoSearchBack = null;
        target.mFragmentInfoSearchEdittext = null;
        target.mFragmentInfoSearchCancle = null;
        target.mFragmentInfoSearchContainer = null;
        target.mTvListTitle = null;

        // The anonymous listeners hold the fragment, so detaching them stops the views from
        // keeping it reachable.
        backView.setOnClickListener(null);
        backView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
