/*
 * Binds one row for each check-in day, drawing its day label and the coins it gives, and marks
 * rows as signed from the run length set through setSignDay.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.content.Context;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.CheckInBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The days of the check-in week; days up to the current run of check-ins show as signed.
 */
public class CheckInListAdapter extends CommonAdapter<CheckInBean.CheckInListBean> {

    /**
     * Length of the current check-in run; it stays 0 until setSignDay is called.
     */
    private int signDay;

    public CheckInListAdapter(Context context, List<CheckInBean.CheckInListBean> datas) {
        super(context, R.layout.item_checkin_day, datas);
    }

    /**
     * Only rows bound after this call see the new value, so the list has to be refreshed to redraw
     * them.
     */
    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    @Override
    protected void convert(ViewHolder holder, CheckInBean.CheckInListBean day, int position) {
        // Maps the run onto a 7-day cycle. For example, 0 signs no rows, 3 signs positions 0 to 2,
        // 7 signs all seven, and 8 wraps to 1, so only the first row is signed.
        boolean signed = position < (signDay == 0 ? 0 : (signDay - 1) % 7 + 1);
        holder.setText(R.id.tv_checkin_day, (position + 1) + "天");
        holder.setText(R.id.tv_checkin_integral, "+" + day.getIntegral());
        holder.getView(R.id.tv_checkin_day).setSelected(signed);
    }
}
