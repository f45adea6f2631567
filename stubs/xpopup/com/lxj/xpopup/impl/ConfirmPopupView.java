// Stand-in for XPopup's ConfirmPopupView (not served): a centred dialog with a title, a message and cancel/confirm buttons.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private final TextView mTitle;
    private final TextView mContent;
    private final TextView mCancel;
    private final TextView mConfirm;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener mCancelListener;

    public ConfirmPopupView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(18);
        mContent = new TextView(context);
        mContent.setTextColor(Color.DKGRAY);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mCancel = new TextView(context);
        mConfirm = new TextView(context);
        mCancel.setPadding(padding, padding, padding, 0);
        mConfirm.setPadding(padding, padding, 0, 0);
        buttons.addView(mCancel);
        buttons.addView(mConfirm);
        box.addView(mTitle);
        box.addView(mContent);
        box.addView(buttons);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCancel.setOnClickListener(v -> {
            if (mCancelListener != null) mCancelListener.onCancel();
            dismiss();
        });
        mConfirm.setOnClickListener(v -> {
            if (mConfirmListener != null) mConfirmListener.onConfirm();
            dismiss();
        });
    }

    /**
     * In this stub an empty title keeps its view and null button texts leave the buttons blank.
     * XPopup hides an empty title and falls back to its default cancel and confirm labels.
     */
    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText, boolean isHideCancel) {
        mTitle.setText(title);
        mContent.setText(content);
        mCancel.setText(cancelText);
        mConfirm.setText(confirmText);
        mCancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setCancelTextColor(int color) {
        mCancel.setTextColor(color);
        return this;
    }

    public ConfirmPopupView setConfirmTextColor(int color) {
        mConfirm.setTextColor(color);
        return this;
    }
}
