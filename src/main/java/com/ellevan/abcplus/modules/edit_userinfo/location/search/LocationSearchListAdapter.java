/*
 * Shows each LocationBean as one text row: convert hands off to convertItem, which writes the text
 * from LocationBean.getlocation for that bean into the row's tv_content view.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.content.Context;

import cn.goodball.cut.R;

import com.ellevan.abcplus.data.beans.LocationBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LocationSearchListAdapter extends CommonAdapter<LocationBean> {
  /**
   * The layout id passed in must contain a tv_content text view, since every row writes into it.
   */
  public LocationSearchListAdapter(Context context, int layoutId, List<LocationBean> datas) {
    super(context, layoutId, datas);
  }

  @Override
  public void convert(ViewHolder holder, LocationBean locationBean, int position) {
    convertItem(holder, locationBean, position);
  }

  public final void convertItem(ViewHolder holder, LocationBean locationBean, int position) {
    holder.setText(R.id.tv_content, LocationBean.getlocation(locationBean));
  }
}
