/*
 * Shows one line of task results and a sure button that only hides the window. The builder holds a
 * nullable like count and a coin count. The constructor passes both to text(), which picks the
 * format by whether a like count was ever set.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Centre window with what a coin task earned: the likes received and the coins they gave, or,
 * without a like count, the coins received as rewards.
 */
public class TaskLookCountPopWindow extends CustomPopupWindow {

    public static CBuilder builder() {
        return new CBuilder();
    }

    public TaskLookCountPopWindow(CBuilder builder) {
        super(builder);
        TextView content = mContentView.findViewById(R.id.tv_content);
        // The text is built once in the constructor; changing the builder afterwards does not
        // update it.
        content.setText(text(mContentView.getContext(), builder.likeCount, builder.coinsCount));
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> hide());
    }

    /** "被点赞12次，共获得6金币" with a like count, "累计获得打赏6次" without. */
    static String text(Context context, Long likeCount, long coinsCount) {
        // likeCount is null only if likeCount() was never called, so calling that setter, even
        // with 0, switches to the like format. coinsCount is 0 when it was never set.
        return likeCount == null
                ? context.getString(R.string.task_look_reward_count, coinsCount)
                : context.getString(R.string.task_look_like_count, likeCount, coinsCount);
    }


    public static final class CBuilder extends Builder {
        /**
         * Boxed so that null can mean "not set", which is what text() tests.
         */
        private Long likeCount;
        private long coinsCount;

        /**
         * The primitive is autoboxed, so once this runs likeCount can no longer be null.
         */
        public CBuilder likeCount(long likeCount) {
            this.likeCount = likeCount;
            return this;
        }

        public CBuilder coinsCount(long coinsCount) {
            this.coinsCount = coinsCount;
            return this;
        }

        /**
         * These overrides only narrow the return type so the count setters can still be chained.
         */
        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public CBuilder isFocus(boolean focus) {
            super.isFocus(focus);
            return this;
        }

        @Override
        public CBuilder isOutsideTouch(boolean outsideTouch) {
            super.isOutsideTouch(outsideTouch);
            return this;
        }

        @Override
        public CBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public CBuilder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public TaskLookCountPopWindow build() {
            // The layout id and wrap flag are set just before construction, so super(builder)
            // receives them.
            contentViewId = R.layout.ppw_for_task_look_count;
            isWrap = true;
            return new TaskLookCountPopWindow(this);
        }
    }
}
