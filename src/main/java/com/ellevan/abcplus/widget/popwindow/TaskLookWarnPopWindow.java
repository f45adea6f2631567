/*
 * Shows the rules text with the coin unit filled in, plus a sure button that only hides the
 * window. The builder collects the unit and build() fixes the layout.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Centre window with the rules of the coin tasks, naming the coin unit.
 */
public class TaskLookWarnPopWindow extends CustomPopupWindow {

    public static CBuilder builder() {
        return new CBuilder();
    }

    public TaskLookWarnPopWindow(CBuilder builder) {
        super(builder);
        TextView content = mContentView.findViewById(R.id.tv_content);
        // The unit is the format argument of task_look_warn. If integralUnit() was never called,
        // it is null and is formatted as it is.
        content.setText(mContentView.getContext().getString(R.string.task_look_warn, builder.integralUnit));
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> hide());
    }


    public static final class CBuilder extends Builder {
        private String integralUnit;

        public CBuilder integralUnit(String integralUnit) {
            this.integralUnit = integralUnit;
            return this;
        }

        /**
         * Overridden only so a chain keeps the CBuilder type and can still reach integralUnit.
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
        public TaskLookWarnPopWindow build() {
            // The layout id and wrap flag are fixed just before construction, after every chained
            // call.
            contentViewId = R.layout.ppw_for_task_look_warn;
            isWrap = true;
            return new TaskLookWarnPopWindow(this);
        }
    }
}
