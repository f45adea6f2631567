package com.ellevan.abcplus.widget.coordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * App bar behaviour of its detail screen: colours while collapsing and pull to refresh.
 */
public class GoodsDetailBehavior extends RefreshAppBarBehavior {

    public interface onRefreshChangeListener extends RefreshAppBarBehavior.Listener {
    }

    public GoodsDetailBehavior() {
    }

    public GoodsDetailBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshChangeListener(onRefreshChangeListener listener) {
        setListener(listener);
    }
}
