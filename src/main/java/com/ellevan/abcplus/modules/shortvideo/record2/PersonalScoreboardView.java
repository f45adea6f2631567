/*
 * Shows the personal scoreboard as a view. On each draw it hands its current size, score and style
 * to PersonalScoreboardRenderer. The setters store a value and invalidate the view so it redraws.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PersonalScoreboardView extends View {

    public int score;
    @NonNull
    public PersonalScoreboardRenderer.Style style = PersonalScoreboardRenderer.Style.MINIMAL;

    public PersonalScoreboardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PersonalScoreboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // The view is drawn through a software layer rather than hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setContentDescription("个人记分牌");
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        PersonalScoreboardRenderer.drawScoreboard(canvas, getWidth(), getHeight(), score, style);
    }

    public void setScore(int score) {
        // Negative scores are stored as 0. Writing the public fields directly bypasses this clamp
        // and the invalidate call.
        this.score = Math.max(0, score);
        invalidate();
    }

    public void setStyle(@NonNull PersonalScoreboardRenderer.Style style) {
        this.style = style;
        invalidate();
    }
}
