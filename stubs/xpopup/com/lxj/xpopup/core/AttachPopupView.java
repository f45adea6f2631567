// Stand-in for XPopup's AttachPopupView (not served): a popup shown just below the builder's atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Content is always placed below atView at its left edge, while the library's AttachPopupView can
 * also open upward when there is no room below.
 */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View anchor = popupInfo.atView;
        if (anchor != null && getChildCount() > 0) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
            params.leftMargin = location[0];
            params.topMargin = location[1] + anchor.getHeight();
            getChildAt(0).setLayoutParams(params);
        }
    }
}
