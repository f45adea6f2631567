/*
 * A Chronometer that keeps ticking while its window is hidden, because every window visibility
 * change reaches the base class as VISIBLE.
 */
package com.ellevan.abcplus.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {
    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Always report the window as visible so the chronometer keeps running
        super.onWindowVisibilityChanged(View.VISIBLE);
    }

    /**
     * Used when the view is inflated from layout XML, which calls the two-argument constructor.
     */
    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context) {
        super(context);
    }
}
