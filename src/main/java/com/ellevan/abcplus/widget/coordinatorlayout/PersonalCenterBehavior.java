package com.ellevan.abcplus.widget.coordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * App bar behaviour of its detail screen: colours while collapsing and pull to refresh.
 */
public class PersonalCenterBehavior extends RefreshAppBarBehavior {

    public interface onRefreshChangeListener extends RefreshAppBarBehavior.Listener {
    }

    public PersonalCenterBehavior() {
    }

    public PersonalCenterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshChangeListener(onRefreshChangeListener listener) {
        setListener(listener);
    }
}
