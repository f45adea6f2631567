/*
 * Binds the edit-group-owner fragment's views: it looks up the search field and the cancel text
 * view in the given root view and wires cancel clicks to the fragment's onClick. unbind() clears
 * those fields and detaches the listener, and it may run only once per binding.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class EditGroupOwnerFragment_ViewBinding implements Unbinder {
    public EditGroupOwnerFragment target;

    public View cancelView;


    @UiThread
    public EditGroupOwnerFragment_ViewBinding(final EditGroupOwnerFragment target, View source) {
        this.target = target;
        // If the id is absent or the view is not an AppCompatEditText, this throws, and the quoted
        // text names the field in the error message.
        target.mEditSearchFriends = Utils.findRequiredViewAsType(source, R.id.edit_search_friends, "field 'mEditSearchFriends'", AppCompatEditText.class);

        View view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel' and method 'onClick'");
        target.mTvCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
        // The raw view is kept so that unbind can remove its click listener after the target
        // fields are cleared.
        cancelView = view;
        // The debouncing listener drops repeated clicks that arrive before the next frame, so a
        // fast double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditGroupOwnerFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before anything else is what makes a repeated unbind detectable.
        this.target = null;

        target.mEditSearchFriends = null;
        target.mTvCancel = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
