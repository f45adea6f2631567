// Stand-in for PickerView 3.x's TimePickerView (not served): a bottom dialog with the given layout above a date
// (and, if asked, time) chooser, limited to the given range; returnData hands the chosen time to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        // Here the layout sits above the platform chooser, whereas PickerView expects it to hold
        // the picker's own wheels.
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, content, false);
            content.addView(custom);
            if (builder.customListener != null) builder.customListener.customLayout(custom);
        }
        mDatePicker = new DatePicker(context);
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        mDatePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        if (builder.startDate != null) mDatePicker.setMinDate(builder.startDate.getTimeInMillis());
        if (builder.endDate != null) mDatePicker.setMaxDate(builder.endDate.getTimeInMillis());
        content.addView(mDatePicker);
        // Only the hours and minutes flags count here: year, month and day always show and there
        // is no seconds chooser, unlike PickerView, which shows just the wheels the flags select.
        if (builder.type[3] || builder.type[4]) {
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(date.get(Calendar.MINUTE));
            content.addView(mTimePicker);
        } else {
            mTimePicker = null;
        }
        mDialog = new Dialog(context);
        mDialog.setContentView(content);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /** Hands the chosen time to the OnTimeSelectListener. */
    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        if (mTimePicker != null) {
            chosen.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            chosen.set(Calendar.MINUTE, mTimePicker.getMinute());
        }
        // The view argument is always null here, where PickerView passes the clicked view, and
        // seconds stay 0 because clear() zeroed them.
        mBuilder.listener.onTimeSelect(chosen.getTime(), null);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** Which of year, month, day, hours, minutes, seconds are chosen. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The wheels' text size: the platform chooser keeps its own. */
        public Builder setContentSize(int size) {
            return this;
        }

        /** The wheels' unit labels: the platform chooser shows its own. */
        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            return this;
        }

        /** The wheels' line spacing: the platform chooser keeps its own. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        /** Whether labels sit only on the centre line: the platform chooser keeps its own. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
