package com.ellevan.abcplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CircleListBean;

/**
 * "My circles" block of a personal page, with a button to join circles when the user has none to
 * show. Style 0 is the plain look, 1 the personal page's (no background).
 */
public class MineCircleView extends LinearLayout {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_PERSONAL_CENTER = 1;

    public interface OnMineCircleFollowClickListener {
        void onFollowClick(View view, CircleListBean data);
    }

    private final View addButton;
    private OnMineCircleFollowClickListener listener;

    public MineCircleView(Context context) {
        this(context, null);
    }

    public MineCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_mine_circle, this, true);
        addButton = findViewById(R.id.tv_add_circle);
        addButton.setOnClickListener(v -> {
            if (listener != null) listener.onFollowClick(v, null);
        });
    }

    public void setCurrentStyleType(int styleType) {
        setBackgroundResource(styleType == STYLE_PERSONAL_CENTER ? android.R.color.transparent : R.color.mine_circle_bg);
    }

    public void setOnMineCircleFollowClickListener(OnMineCircleFollowClickListener listener) {
        this.listener = listener;
    }

    /** Shows the join button, when the page's owner has no circle of their own to show. */
    public void setNeedBtAddMine(boolean need) {
        addButton.setVisibility(need ? VISIBLE : GONE);
    }
}
