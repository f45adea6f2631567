// Stand-in for the old EaseUI's EaseEmojiconMenu (the served 3.9.2 keeps it elsewhere): the emoji grid; a picked
// emoji goes to its listener.
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

import java.util.List;

public class EaseEmojiconMenu extends LinearLayout {
    private EaseEmojiconMenuListener listener;

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(List<EaseEmojiconGroupEntity> groupList) {
        removeAllViews();
        for (EaseEmojiconGroupEntity group : groupList) {
            // Each group becomes one stacked grid of text in this stub, unlike EaseUI, which pages
            // groups behind tabs showing their icons.
            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(7);
            for (EaseEmojicon emojicon : group.getEmojiconList()) {
                TextView item = new TextView(getContext());
                item.setText(emojicon.getEmojiText());
                item.setTextSize(24);
                item.setOnClickListener(v -> {
                    if (listener != null) listener.onExpressionClicked(emojicon);
                });
                grid.addView(item);
            }
            addView(grid);
        }
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }
}
